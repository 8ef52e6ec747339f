/*
 * Gives a device id. It uses the system ANDROID_ID where there is one. Otherwise it uses a random
 * UUID, saved in the SDK's shared preferences on first use and read back afterwards.
 */
package com.drateno.sdk.kit;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class Yodo1DeviceUtils {
    private static final String KEY_DEVICE_ID = "Yodo1DeviceId";

    /**
     * The device's ANDROID_ID; where it has none, an id made once and kept.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            // A missing key reads as "", so the isEmpty check below also covers the first run.
            deviceId = Yodo1SharedPreferences.getString(context, KEY_DEVICE_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                Yodo1SharedPreferences.put(context, KEY_DEVICE_ID, deviceId);
            }
        }
        return deviceId;
    }
}
