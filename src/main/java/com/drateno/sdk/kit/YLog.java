/*
 * Thin wrappers over android.util.Log at four levels under one TAG; the tests filter the SDK's
 * output by this tag.
 */
package com.drateno.sdk.kit;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class YLog {
    public static final String TAG = "DratenoSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
