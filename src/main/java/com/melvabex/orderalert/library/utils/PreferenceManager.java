/*
 * Opens the app's private named preferences file and logs, for debugging, the contents of either
 * that file or the support library's default preferences.
 */
package com.melvabex.orderalert.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.Set;

public class PreferenceManager {

	private static final String TAG = "SharedPreferences";

	public static SharedPreferences getAppDefaultPreferences(Context context) {
		return context.getSharedPreferences(BaseAppConst.APP_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void printPreferences(Context context){
		SharedPreferences prefs = getAppDefaultPreferences(context);
		Map<String, ?> preferences = prefs.getAll();
		printPrefs(preferences);
	}

	public static void printDefaultPreferences(Context context){
		// Reads a different file from getAppDefaultPreferences: the default one the support
		// library's preference classes use.
		SharedPreferences prefs = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context);
		Map<String, ?> preferences = prefs.getAll();
		printPrefs(preferences);
	}

	/**
	 * Logs each entry at info level as "key : value"; a value of any other type, or null, logs an
	 * empty message instead.
	 */
	private static void printPrefs(Map<String, ?> preferences) {
		for(String key : preferences.keySet()){
			Object o = preferences.get(key);
			String s = "";
			if (o instanceof Boolean) s = key+" : "+o;
			if (o instanceof Float) s = key+" : "+o;
			if (o instanceof Integer) s = key+" : "+o;
			if (o instanceof Long) s = key+" : "+o;
			if (o instanceof String) s = key+" : "+o;
			if (o instanceof Set) s = key+" : "+o;
			Log.i(TAG, s);
		}
	}
}
