package com.drateno.sdk.basic;

import com.drateno.sdk.kit.Yodo1PropertiesUtils;

/**
 * Google Play settings from the game's basic config.
 */
public class SdkConfigGoogle {
    /**
     * The game's Google Play licence key; empty where the config has none.
     */
    public static final String GOOGLE_PUBLISH_KEY = valueOf("GOOGLE_PUBLISH_KEY");

    private static String valueOf(String key) {
        String value = Yodo1PropertiesUtils.getInstance().getBasicConfigValue(key);
        return value == null ? "" : value;
    }
}
