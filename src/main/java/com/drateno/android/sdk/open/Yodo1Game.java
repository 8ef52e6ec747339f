/*
 * Static facade that a game calls from its Application and Activity callbacks. Each method logs
 * the call and forwards its arguments unchanged to a core helper singleton or a UI helper
 * singleton. Lifecycle, initialization and privacy go to the core helper, while exit, the user
 * consent dialog, more-games and community go to the UI helper. Privacy flags live in one shared
 * object, and each setter resends the whole object. A flag set earlier therefore stays in effect
 * when the other one is changed.
 */
package com.drateno.android.sdk.open;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.drateno.android.sdk.callback.Yodo1LicenseCallback;
import com.drateno.android.sdk.helper.Yodo1CoreHelper;
import com.drateno.android.sdk.helper.Yodo1UIHelper;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1Privacy;

public class Yodo1Game {
    /**
     * One privacy object for the process; both privacy setters change this instance rather than
     * building a new one.
     */
    static Yodo1Privacy privacy = new Yodo1Privacy();
    private static Yodo1CoreHelper helper = Yodo1CoreHelper.getInstance();
    private static Yodo1UIHelper uiHelper = Yodo1UIHelper.getInstance();


    /////////////////////////////////// 以下为通用api

    //初始化SDK
    public static void initSDK(Activity activity, String appKey) {
        YLog.i("call Yodo1Game life cycle initSDK ...");
        // This entry point always passes an empty string as the third argument.
        helper.initSDK(activity, appKey, "");
    }

    //gdpr使用
    public static void setUserConsent(boolean hasUserConsent) {
        // Only the consent flag changes here; any age restriction flag already set on the shared
        // object is sent along with it.
        privacy.setHasUserConsent(hasUserConsent);
        helper.setPrivacy(privacy);
    }


    //coppa使用
    public static void setTagForUnderAgeOfConsent(boolean isUnderAgeOfConsent) {
        // Only the age restriction flag changes here; the consent value from any earlier
        // setUserConsent call is kept and resent.
        privacy.setAgeRestrictedUser(isUnderAgeOfConsent);
        helper.setPrivacy(privacy);
    }

    //生命周期管理，接入时注意的地方
    public static void attachBaseContextApplication(Application application, Context base) {
        YLog.i("call Yodo1Game life cycle attachBaseContextApplication ...");
        helper.attachBaseContextApplication(application, base);
    }

    /**
     * onCreateApplication and createApp reach the same helper method and log the same text.
     * Calling both invokes the helper's application setup twice.
     */
    public static void onCreateApplication(Application application) {
        YLog.i("call Yodo1Game life cycle createApp ...");
        helper.onCreateApplication(application);
    }

    public static void createApp(Application application) {
        YLog.i("call Yodo1Game life cycle createApp ...");
        helper.onCreateApplication(application);
    }

    public static void onLowMemoryApplication(Application application) {
        YLog.i("call Yodo1Game life cycle onLowMemoryApplication ...");
        helper.onLowMemoryApplication(application);
    }

    public static void onTrimMemoryApplication(Application application, int level) {
        YLog.i("call Yodo1Game life cycle onTrimMemoryApplication ...");
        helper.onTrimMemoryApplication(application, level);
    }



    public static void onConfigurationChanged(Application application, Configuration newConfig) {
        // Logging and forwarding share one line here; the behaviour matches the other forwarders.
        YLog.i("call Yodo1Game life cycle onConfigurationChanged ...");helper.onConfigurationChanged(application, newConfig);
    }

    public static void onCreate(Activity activity) {
        YLog.i("call Yodo1Game life cycle onCreate ...");
        helper.onCreate(activity);
    }

    public static void onStart(Activity activity) {
        YLog.i("call Yodo1Game life cycle onStart ...");
        helper.onStart(activity);
    }

    public static void onResume(Activity activity) {
        YLog.i("call Yodo1Game life cycle onResume ...");
        helper.onResume(activity);
    }

    public static void onPause(Activity activity) {
        YLog.i("call Yodo1Game life cycle onPause ...");
        helper.onPause(activity);
    }

    public static void onRestart(Activity activity) {
        YLog.i("call Yodo1Game life cycle onRestart ...");
        helper.onRestart(activity);
    }

    public static void onStop(Activity activity) {
        YLog.i("call Yodo1Game life cycle onStop ...");
        helper.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        YLog.i("call Yodo1Game life cycle onDestroy ...");
        helper.onDestroy(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        YLog.i("call Yodo1Game life cycle onActivityResult ...");
        // requestCode, resultCode and the Intent are forwarded as received; no filtering happens
        // at this level.
        helper.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        YLog.i("call Yodo1Game life cycle onNewIntent ...");
        helper.onNewIntent(activity, intent);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        YLog.i("call Yodo1Game life cycle onRequestPermissionsResult ...");
        // The permission and grant arrays are handed over as received, so their matching order is
        // whatever the system delivered.
        helper.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void onBackPressed(Activity activity) {
        YLog.i("call Yodo1Game life cycle onBackPressed ...");
        helper.onBackPressed(activity);
    }


    //////////  以下是部分UI相关

    //退出
    public static void exit(Activity activity, ChannelSDKCallback callback) {
        YLog.i("call Yodo1Game exit ...");
        uiHelper.exit(activity,callback);
    }


    //UserConsent
    public static void showUserPrivateInfoUI(Activity activity, String gameAppKey, Yodo1LicenseCallback callback) {
        YLog.i("call Yodo1Game UserConsent ...");
        // The helper takes the app key before the activity, the reverse of this method's parameter
        // order.
        uiHelper.dialogShowUserConsent(gameAppKey, activity, callback);
    }


    //moreGame
    public static void moreGame(Activity activity) {
        YLog.i("call Yodo1Game moreGame ...");
        uiHelper.moreGame(activity);
    }

    public static boolean hasMoreGame() {
        YLog.i("call Yodo1Game hasMoreGame ...");
        // Nothing is cached here, so every call asks the UI helper again.
        return uiHelper.hasMoreGame();
    }

    public static void openCommunity(Activity activity, ChannelSDKCallback callback) {
        YLog.i("call Yodo1Game openCommunity ...");
        uiHelper.openCommunity(activity, callback);
    }

    public static boolean hasCommunity() {
        YLog.i("call Yodo1Game hasCommunity ...");
        // Like hasMoreGame, this only relays the UI helper's answer on each call.
        return uiHelper.hasCommunity();
    }

}
