package com.melvabex.orderalert.library.model.utils.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

public class FailSafeDateTypeAdapter extends TypeAdapter<Date> {

    /**
     * Wraps the date adapter Gson would use otherwise (the one built from setDateFormat), so the
     * configured pattern still applies.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() != Date.class) {
                return null;
            }
            return (TypeAdapter<T>) new FailSafeDateTypeAdapter((TypeAdapter<Date>) gson.getDelegateAdapter(this, type));
        }
    };

    private final TypeAdapter<Date> mDelegate;

    private FailSafeDateTypeAdapter(TypeAdapter<Date> delegate) {
        mDelegate = delegate;
    }

    @Override
    public void write(JsonWriter writer, Date value) throws IOException {
        if (value == null) {
            writer.nullValue();
        } else {
            mDelegate.write(writer, value);
        }
    }

    @Override
    public Date read(JsonReader reader) throws IOException {
        // Like FailSafeStringTypeAdapter: a value that is not a string, or a string in no known
        // date format, is read as null, so one bad date does not fail the whole parse.
        if (reader.peek() != JsonToken.STRING) {
            reader.skipValue();
            return null;
        }
        String value = reader.nextString();
        try {
            return mDelegate.fromJsonTree(new JsonPrimitive(value));
        } catch (JsonParseException e) {
            return null;
        }
    }
}
