/*
 * Creates the splash adapter by reflection from the channel in the online config, then turns the
 * adapter's numeric events into SplashCallback calls.
 */
package com.drateno.advert.open;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.advert.AdapterAdvertBase;
import com.drateno.advert.Yodo1AdCallback;
import com.drateno.advert.callback.SplashCallback;
import com.drateno.advert.entity.AdErrorCode;
import com.drateno.advert.onlineconfig.Yodo1OnlineConfigAgent;
import com.drateno.sdk.kit.YLog;

import java.util.Locale;

public class Yodo1Advert {

    /**
     * Shows a splash ad through the adapter of the channel that the online config names for it.
     */
    public static void showSplash(Activity activity, final SplashCallback callback) {
        String channel = Yodo1OnlineConfigAgent.getChannel(Yodo1OnlineConfigAgent.AdvertType.Platform_SplashAd);
        AdapterAdvertBase adapter;
        try {
            // Locale.ROOT keeps the lower-casing independent of the device's language. For
            // example, channel "ABC" loads com.drateno.advert.adapter.AdvertAdapterabc.
            Class<?> adapterClass = Class.forName("com.drateno.advert.adapter.AdvertAdapter" + channel.toLowerCase(Locale.ROOT));
            adapter = (AdapterAdvertBase) adapterClass.newInstance();
        } catch (Exception e) {
            // Any failure to load, instantiate or cast the class ends up here.
            YLog.e("Yodo1Advert, no splash adapter for channel '" + channel + "': " + e);
            // The same code 5 is used in both cases; only the message tells an empty channel from
            // a missing adapter.
            callback.onSplashShowFailed(new AdErrorCode(5, TextUtils.isEmpty(channel) ? "no splash channel" : "no adapter", channel));
            return;
        }
        adapter.showSplashAdvert(activity, new Yodo1AdCallback() {
            @Override
            public void onEvent(int eventCode, String advertCode) {
                // Codes other than 4, 2 and 0, such as 5 (video completed), are ignored for splash
                // ads.
                if (eventCode == 4) {
                    callback.onSplashShow();
                } else if (eventCode == 2) {
                    callback.onSplashClicked();
                } else if (eventCode == 0) {
                    callback.onSplashClosed();
                }
            }

            @Override
            public void onAdError(int errorCode, String errorMsg, String advertCode) {
                callback.onSplashShowFailed(new AdErrorCode(errorCode, errorMsg, advertCode));
            }
        });
    }
}
