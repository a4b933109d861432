package com.melvabex.orderalert.library.utils.gson;

/**
 * Raw JSON text of a value, kept unparsed by JsonStringDeserializer.
 */
public class JsonString {

	private final String mJson;

	public JsonString(String json) {
		mJson = json;
	}

	@Override
	public String toString() {
		return mJson;
	}
}
