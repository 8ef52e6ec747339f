/*
 * Stores and reads strings in one private preferences file, named by NAME.
 */
package com.drateno.sdk.kit;

import android.content.Context;
import android.content.SharedPreferences;

public class Yodo1SharedPreferences {
    private static final String NAME = "Yodo1SharedPreferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        // apply writes to disk in the background, and the new value can be read at once from
        // memory.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Missing keys read as "", which callers test with isEmpty.
        return preferences(context).getString(key, "");
    }
}
