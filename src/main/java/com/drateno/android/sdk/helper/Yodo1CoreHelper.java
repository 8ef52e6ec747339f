/*
 * Holds the start and lifecycle steps that tie the SDK's singletons together. onCreateApplication
 * loads the basic config and the cached ad config. initSDK records the activity and app key,
 * refreshes the ad config from the server and starts the pay adapter. The activity hooks keep
 * Yodo1Builder's current activity up to date and clear it on destroy. attachBaseContextApplication
 * applies a saved language before the Application uses its context.
 */
package com.drateno.android.sdk.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.drateno.advert.onlineconfig.Yodo1OnlineConfigAgent;
import com.drateno.android.ops.net.Yodo1OPSBuilder;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.utils.Yodo1LocaleUtils;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1Privacy;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

/**
 * Start and lifecycle behind Yodo1Game. Calls that no part of the SDK handles are only logged.
 */
public class Yodo1CoreHelper {
    private static final Yodo1CoreHelper instance = new Yodo1CoreHelper();
    /**
     * Kept but not read anywhere else here.
     */
    private Yodo1Privacy privacy;

    public static Yodo1CoreHelper getInstance() {
        return instance;
    }

    /**
     * Keeps the activity and app key, fetches the online ad config and asks the store for the
     * products' details.
     */
    public void initSDK(Activity activity, String appKey, String extra) {
        // The order matters: the app key must be set before update sends it, and the activity
        // before the pay helper looks up its adapter.
        Yodo1Builder.getInstance().setActivity(activity);
        Yodo1OPSBuilder.getInstance().setGameAppKey(appKey);
        // The fetch is asynchronous. Until it answers, the config loaded in onCreateApplication
        // stays in use.
        Yodo1OnlineConfigAgent.update(activity, appKey);
        Yodo1PayHelper.getInstance().init(activity);
    }

    public void setPrivacy(Yodo1Privacy privacy) {
        this.privacy = privacy;
        YLog.i("Yodo1CoreHelper, privacy: consent " + privacy.isHasUserConsent() + ", age restricted " + privacy.isAgeRestrictedUser());
    }

    /**
     * Applies the language that Yodo1GameUtils.setLocalLanguage saved.
     */
    public void attachBaseContextApplication(Application application, Context base) {
        // An empty or missing value leaves the device locale as it is.
        String language = Yodo1SharedPreferences.getString(base, "Yodo1LocalLanguage");
        if (!TextUtils.isEmpty(language)) {
            Yodo1LocaleUtils.updateLocale(base, language);
        }
    }

    /**
     * Loads the basic config and the online config kept from the last start.
     */
    public void onCreateApplication(Application application) {
        // Loads the basic config first, because the channel codes and SERVER_URL are read from it.
        Yodo1PropertiesUtils.getInstance().init(application);
        Yodo1OnlineConfigAgent.init(application);
    }

    public void onLowMemoryApplication(Application application) {
        YLog.d("Yodo1CoreHelper, onLowMemoryApplication");
    }

    public void onTrimMemoryApplication(Application application, int level) {
        YLog.d("Yodo1CoreHelper, onTrimMemoryApplication: " + level);
    }

    public void onConfigurationChanged(Application application, Configuration newConfig) {
        YLog.d("Yodo1CoreHelper, onConfigurationChanged: " + newConfig);
    }

    public void onCreate(Activity activity) {
        // Each start-side hook makes this the current activity, so the most recently started or
        // resumed activity wins.
        Yodo1Builder.getInstance().setActivity(activity);
    }

    public void onStart(Activity activity) {
        Yodo1Builder.getInstance().setActivity(activity);
    }

    public void onResume(Activity activity) {
        Yodo1Builder.getInstance().setActivity(activity);
    }

    public void onPause(Activity activity) {
        YLog.d("Yodo1CoreHelper, onPause");
    }

    public void onRestart(Activity activity) {
        Yodo1Builder.getInstance().setActivity(activity);
    }

    public void onStop(Activity activity) {
        YLog.d("Yodo1CoreHelper, onStop");
    }

    /**
     * Ends the store connection.
     */
    public void onDestroy(Activity activity) {
        // Reaches the pay adapter even when another activity is still current.
        Yodo1PayHelper.getInstance().onDestroy(activity);
        // Clears the reference only if it is this activity. Destroying an older activity after a
        // newer one resumed keeps the newer one.
        if (Yodo1Builder.getInstance().getActivity() == activity) {
            Yodo1Builder.getInstance().setActivity(null);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        YLog.d("Yodo1CoreHelper, onActivityResult: " + requestCode + ", " + resultCode);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        YLog.d("Yodo1CoreHelper, onNewIntent: " + intent);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        YLog.d("Yodo1CoreHelper, onRequestPermissionsResult: " + requestCode);
    }

    public void onBackPressed(Activity activity) {
        YLog.d("Yodo1CoreHelper, onBackPressed");
    }
}
