/*
 * Eagerly created singleton holding the app key that initSDK sets, and building endpoint addresses
 * from the basic config.
 */
package com.drateno.android.ops.net;

import com.drateno.sdk.kit.Yodo1PropertiesUtils;

/**
 * The game's app key and the SDK server's addresses; the server is the basic config's SERVER_URL.
 */
public class Yodo1OPSBuilder {
    private static final Yodo1OPSBuilder instance = new Yodo1OPSBuilder();
    /**
     * Stays "" until Yodo1CoreHelper.initSDK sets it.
     */
    private String gameAppKey = "";

    public static Yodo1OPSBuilder getInstance() {
        return instance;
    }

    public String getGameAppKey() {
        return gameAppKey;
    }

    public void setGameAppKey(String gameAppKey) {
        this.gameAppKey = gameAppKey;
    }

    public String getServerUrl(String action) {
        // The basic config is read on every call. With base S, action "order_verify" gives
        // S/order_verify.
        return Yodo1PropertiesUtils.getInstance().getBasicConfigValue("SERVER_URL") + "/" + action;
    }

    public String syncOrderInfo() {
        return getServerUrl("order_verify");
    }

    public String querySubscriptionsInfo() {
        return getServerUrl("subscription_query");
    }
}
