package com.drateno.advert.onlineconfig;

import android.content.Context;

import com.drateno.android.ops.usercenter.Yodo1OpsUserCenter;
import com.drateno.android.ops.utils.Yodo1OpsCallback;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's online ad config from the SDK's server, kept in SharedPreferences for the next start.
 * Per ad type: the channel that shows it, and each channel's keys.
 */
public class Yodo1OnlineConfigAgent {

    public enum AdvertType {
        Platform_InterstitialAd, Platform_VideoAd, Platform_SplashAd
    }

    private static final String PREFERENCES_KEY = "Yodo1OnlineAdConfig";
    private static JSONObject config = new JSONObject();

    /**
     * Loads the config kept from an earlier fetch.
     */
    public static void init(Context context) {
        parse(Yodo1SharedPreferences.getString(context, PREFERENCES_KEY));
    }

    /**
     * Fetches the config for the app key, then keeps it.
     */
    public static void update(final Context context, String gameAppKey) {
        JSONObject data = new JSONObject();
        try {
            data.put("game_appkey", gameAppKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Yodo1OpsUserCenter.getInstance().request("ad_config", data, new Yodo1OpsCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                if (resultCode == ResultCode.Success) {
                    try {
                        String fetched = new JSONObject(msg).getJSONObject("config").toString();
                        Yodo1SharedPreferences.put(context, PREFERENCES_KEY, fetched);
                        parse(fetched);
                        YLog.i("Yodo1OnlineConfigAgent, online config updated");
                    } catch (JSONException e) {
                        YLog.e("Yodo1OnlineConfigAgent, bad online config: " + msg);
                    }
                } else {
                    YLog.e("Yodo1OnlineConfigAgent, online config not fetched: " + msg);
                }
            }
        });
    }

    private static void parse(String json) {
        try {
            config = new JSONObject(json);
        } catch (JSONException e) {
            config = new JSONObject();
        }
    }

    /**
     * The channel that shows this ad type; "" where none is set.
     */
    public static String getChannel(AdvertType type) {
        JSONObject typeConfig = config.optJSONObject(type.name());
        return typeConfig == null ? "" : typeConfig.optString("channel");
    }

    public static String getKeyConfigParam(AdvertType type, String channel, String key) {
        JSONObject typeConfig = config.optJSONObject(type.name());
        JSONObject channelConfig = typeConfig == null ? null : typeConfig.optJSONObject(channel);
        return channelConfig == null ? "" : channelConfig.optString(key);
    }
}
