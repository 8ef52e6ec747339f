/*
 * Stand-in for the Toutiao ad SDK: ads load at once and show as a plain placeholder.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        if (config == null) {
            throw new IllegalStateException("TTAdSdk.init was not called");
        }
        return new TTAdManager();
    }
}
