/*
 * Gson deserializer that keeps a JSON value unparsed: the element found for a JsonString is
 * written back out as JSON text by toString and wrapped.
 */
package com.melvabex.orderalert.library.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JsonStringDeserializer implements JsonDeserializer<JsonString> {
	@Override
	public JsonString deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		return new JsonString(json.toString());
	}
}
