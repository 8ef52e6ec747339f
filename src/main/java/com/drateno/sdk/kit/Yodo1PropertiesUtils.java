package com.drateno.sdk.kit;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The game's basic config, a properties file in assets.
 */
public class Yodo1PropertiesUtils {
    public static final String BASIC_CONFIG_FILE = "basic_config.properties";

    private static final Yodo1PropertiesUtils instance = new Yodo1PropertiesUtils();
    private final Properties basicConfig = new Properties();

    public static Yodo1PropertiesUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        try (InputStream in = context.getAssets().open(BASIC_CONFIG_FILE)) {
            basicConfig.load(in);
        } catch (IOException e) {
            YLog.e("basic config not loaded: " + e.getMessage());
        }
    }

    /**
     * The value for a key, or null where the config has none.
     */
    public String getBasicConfigValue(String key) {
        return basicConfig.getProperty(key);
    }
}
