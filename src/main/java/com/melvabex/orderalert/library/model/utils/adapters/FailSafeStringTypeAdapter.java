/*
 * Gson adapter for String fields that accepts a JSON value of the wrong type. Any token that is
 * not a string, including null, numbers, arrays and objects, is skipped whole and read as an empty
 * string. Writing passes the value straight to JsonWriter.
 */
package com.melvabex.orderalert.library.model.utils.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class FailSafeStringTypeAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter writer, String value) throws IOException {
        writer.value(value);
    }

    @Override
    public String read(JsonReader reader) throws IOException {
        if(reader.peek() != JsonToken.STRING) {
            reader.skipValue();
            return "";
        }
        return reader.nextString();
    }
}
