/*
 * Eagerly created singleton shared by the lifecycle hooks, payments and server calls.
 */
package com.drateno.android.sdk;

import android.app.Activity;

import com.drateno.sdk.kit.Yodo1PropertiesUtils;

/**
 * Holds the game's current activity and its channel codes from the basic config.
 */
public class Yodo1Builder {
    private static final Yodo1Builder instance = new Yodo1Builder();
    /**
     * null before the first activity hook, and again after the current activity is destroyed.
     */
    private Activity activity;

    public static Yodo1Builder getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Read from the basic config on each call, so it is valid only after Yodo1PropertiesUtils has
     * been initialised.
     */
    public String getChannelCode() {
        return Yodo1PropertiesUtils.getInstance().getBasicConfigValue("CHANNEL_CODE");
    }

    public String getPublishChannelCode() {
        return Yodo1PropertiesUtils.getInstance().getBasicConfigValue("PUBLISH_CHANNEL_CODE");
    }
}
