/*
 * Stand-in for the TalkingData analytics SDK: only its device id, made once and kept.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class TalkingDataGA {

    public static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("TalkingDataGA", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }
}
