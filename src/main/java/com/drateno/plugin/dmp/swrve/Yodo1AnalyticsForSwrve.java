/*
 * Bridges the analytics adapter interface onto the Swrve SDK. onCreateApplication must run first:
 * it reads the app id and API key from the basic config and creates the SDK instance on the EU
 * stack. Every later call (events, user attributes, purchases, user id) goes through the static
 * SwrveSDK entry points that this instance backs. Event and attribute maps arrive with Object
 * values and are flattened to strings before forwarding, with null values sent as empty strings.
 * Purchase reports take the product id from the signed purchase JSON and are skipped when none is
 * found.
 */
package com.drateno.plugin.dmp.swrve;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.swrve.sdk.Swrve;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.config.SwrveStack;
import com.drateno.android.dmp.AdapterAnalyzeBase;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that forwards Drateno analytics calls to the Swrve SDK. Only application creation, events,
 * user attributes and purchase reports do any work; the activity lifecycle hooks are empty.
 */
public class Yodo1AnalyticsForSwrve extends AdapterAnalyzeBase{
    /**
     * Keys looked up in the basic config; the value stored under the app id key must parse as a
     * decimal integer.
     */
    private static final String KEY_APP_ID = "dmp_key_swrve_appId";
    private static final String KEY_API_KEY = "dmp_key_swrve_apiKey";

    @Override
    public String getSDKVesion() {
        return Swrve.getVersion();
    }

    @Override
    public String getAnalyzeCode() {
        return "Swrve";
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onCreateApplication(Application application) {
        String appId = Yodo1PropertiesUtils.getInstance().getBasicConfigValue(KEY_APP_ID);
        String apiKey = Yodo1PropertiesUtils.getInstance().getBasicConfigValue(KEY_API_KEY);
        SwrveConfig config = new SwrveConfig();
        // The EU data stack is selected for every install; no other config options are set here.
        config.setSelectedStack( SwrveStack.EU );
        // Integer.parseInt throws NumberFormatException if the app id is missing or not numeric,
        // e.g. "abc", so a bad config fails application creation at this point.
        SwrveSDK.createInstance(application, Integer.parseInt(appId), apiKey, config);
    }

    public String getUserId() {
        return SwrveSDK.getUserId();
    }

    @Override
    public void onEventSwrve(Context context, String EventId, HashMap<String, Object> paramMap) {
        // A null or empty map sends the bare event with no payload.
        if (paramMap != null && !paramMap.isEmpty()) {
                HashMap<String, String> paramMap_new = new HashMap<String, String>();
                for(Map.Entry<String, Object> entry : paramMap.entrySet()) {
                    // Values become their toString form, and a null value is kept as an empty
                    // string rather than dropped, e.g. {"level": 3, "mode": null} is sent as
                    // {"level": "3", "mode": ""}.
                    String value = "";
                    if (entry.getValue() != null)
                        value = entry.getValue().toString();
                    paramMap_new.put(entry.getKey(), value);
                }
                if (!paramMap_new.isEmpty()) {
                    SwrveSDK.event(EventId, paramMap_new);
                } else {
                    SwrveSDK.event(EventId);
                }
        } else {
            SwrveSDK.event(EventId);
        }
    }

    @Override
    public void onUserUpdateSwrve(HashMap<String, Object> attributes) {
        // Null or empty attributes send nothing at all, unlike events, which still fire without a
        // payload.
        if (attributes != null && !attributes.isEmpty()) {
                HashMap<String, String> attributes_new = new HashMap<String, String>();
                for( Map.Entry<String, Object> entry : attributes.entrySet()) {
                    String value = "";
                    if (entry.getValue() != null)
                        value = entry.getValue().toString();

                    attributes_new.put(entry.getKey(), value);
                }
                SwrveSDK.userUpdate(attributes_new);
        }
    }

    @Override
    public void onValidateInAppPurchase(Context context, String publicKey, String signature, String signedData, String price, String currency, HashMap<String, String> map) {
        YLog.d("Yodo1AnalyticsForSwrve.onValidateInAppPurchase");
        if(!TextUtils.isEmpty(signedData)){
            String productId = "";

            try {
                // signedData is the purchase payload JSON; only its productId field is read.
                JSONObject origJSONObject = new JSONObject(signedData);//将购买数据封装为json对象
                // A parse failure or a missing productId leaves productId empty, which suppresses
                // the report below.
                if(origJSONObject.has("productId"))productId=origJSONObject.getString("productId");
            } catch (JSONException e) {

            }

            if(!TextUtils.isEmpty(productId)){
                // price must be a numeric string: "4.99" becomes 4.99, while null or "$4.99"
                // throws. The raw signed data and signature are passed along as the receipt.
                SwrveSDK.iapPlay(productId, Double.parseDouble(price), currency, signedData, signature);
            }
        }
    }
}
