/*
 * Connects the Vungle SDK to the shared ad interface for interstitial and rewarded video ads.
 * onCreate reads an app id and two placement ids from online config, then starts SDK
 * initialization on the UI thread. The reload methods ask the SDK to cache an ad, and the show
 * methods play one only if canPlayAd reports it cached. One PlayAdCallback and one LoadAdCallback
 * serve both ad types: each SDK event is routed by comparing its placement id with the stored ids,
 * then passed to the most recently stored caller callback. onCreate must run first, because the
 * ids start empty and the show methods fail while they are empty.
 */
package com.drateno.advert.adapter;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.drateno.advert.AdapterAdvertBase;
import com.drateno.advert.Yodo1AdCallback;
import com.drateno.advert.Yodo1ReloadCallback;
import com.drateno.advert.onlineconfig.Yodo1OnlineConfigAgent;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1Privacy;

public class AdvertAdaptervungle extends AdapterAdvertBase {
    // 平台名称
    public final static String CHANNEL_CODE = "Vungle";

    // vungle id
    public final static String KEY_VUNGLE_APP_ID = "ad_vungle_app_id";
    /**
     * Config keys passed to Yodo1OnlineConfigAgent, looked up under the CHANNEL_CODE platform.
     */
    public final static String VUNGLE_PLACEMENTID = "ad_vungle_video_placementid";
    public final static String VUNGLE_INTERSTITIAL_PLACEMENTID = "ad_vungle_inter_placementid";

    /**
     * Static, so every instance shares these values; they stay empty until onCreate fills them.
     */
    public static String APP_ID = "";
    public static String rewardedPlacementId = "";
    public static String interstitialPlacementId = "";

    /**
     * Each show call overwrites this field, so an SDK event is always delivered to the latest
     * caller's callback, even if an earlier show started the ad.
     */
    private Yodo1AdCallback intersititalCallback;
    private Yodo1AdCallback videoCallback;

    /**
     * Set on every reload call and read by vungleLoadAdCallback; a newer reload replaces the
     * callback of any reload still pending.
     */
    private Yodo1ReloadCallback reloadInterCallback;
    private Yodo1ReloadCallback reloadVideoCallback;

    @Override
    public String getAdvertCode() {
        // 平台名称
        return CHANNEL_CODE;
    }

    // Called when the application is created.
    @Override
    public void onCreateApplication(Application app) {

    }

    @Override
    public void onCreate(final Activity activity) {
        // The app id is looked up under the video ad type first, then under the interstitial type
        // if that result is empty, so either config section can supply it.
        APP_ID = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_VideoAd, CHANNEL_CODE, KEY_VUNGLE_APP_ID);
        if (TextUtils.isEmpty(APP_ID)) {
            APP_ID = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_InterstitialAd, CHANNEL_CODE, KEY_VUNGLE_APP_ID);
        }

        rewardedPlacementId = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_VideoAd, CHANNEL_CODE, VUNGLE_PLACEMENTID);
        interstitialPlacementId = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_InterstitialAd, CHANNEL_CODE, VUNGLE_INTERSTITIAL_PLACEMENTID);

        // Without an app id the SDK is never initialized; later show calls then report error 2
        // through the APP_ID check.
        if (TextUtils.isEmpty(APP_ID)) {
            YLog.i("Vungle APP_ID is null");
            return;
        }

        // Initialization is posted to the UI thread and finishes asynchronously, so onCreate
        // returns before the SDK is ready; the reload methods check Vungle.isInitialized for this
        // reason.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //*****************************************************************
                // 加载平台SDK
                Vungle.init(APP_ID, activity.getApplicationContext(), new InitCallback() {
                    @Override
                    public void onSuccess() {
                        YLog.d("Vungle init onSuccess");
                    }

                    @Override
                    public void onError(Throwable cause) {
                        YLog.d("Vungle init onError, cause: " + cause.getCause());
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String s) {
                        YLog.d("Vungle init onAutoCacheAdAvailable, s: " + s);
                    }
                });
                //*****************************************************************
            }
        });
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void showIntersititalAdvert(Activity activity, final Yodo1AdCallback callback) {
        YLog.d("Vungle showIntersititalAdvert");
        // The callback is stored before validation, so even a failed show replaces the previous
        // interstitial callback.
        intersititalCallback = callback;

        if (TextUtils.isEmpty(APP_ID)) {
            YLog.i("Vungle APP_ID is null");
            callback.onAdError(2, "APP_ID is null", getAdvertCode());
            return;
        }

        if (TextUtils.isEmpty(interstitialPlacementId)) {
            YLog.i("Vungle INTERSTITIAL_PLACEMENTID is null");
            callback.onAdError(2, "INTERSTITIAL_PLACEMENTID is null", getAdvertCode());
            return;
        }
        //*****************************************************************
        // 调用平台SDK展示广告
        if (Vungle.canPlayAd(interstitialPlacementId)) {
            Vungle.playAd(interstitialPlacementId, null, vunglePlayAdCallback);
        } else {
            callback.onAdError(2, "未成功预加载", getAdvertCode());
        }
        //*****************************************************************
    }

    /**
     * Passing the same listener to both playAd calls lets it serve both ad types. Its separate if
     * checks are not else-if, so if the two placement ids were equal, both callbacks would receive
     * each event.
     */
    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementReferenceId) {

            if (placementReferenceId.equals(interstitialPlacementId)) {
                if (intersititalCallback != null) {
                    intersititalCallback.onEvent(4, CHANNEL_CODE);
                }
            }
            if (placementReferenceId.equals(rewardedPlacementId)) {
                if (videoCallback != null) {
                    videoCallback.onEvent(4, CHANNEL_CODE);
                }
            }
        }

        @Override
        public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {

            if (placementReferenceId.equals(interstitialPlacementId)) {
                if (intersititalCallback != null) {
                    // The click event 2 is sent before the closing event 0. A completed rewarded
                    // ad whose CTA was tapped therefore produces events 2, 5, 0 in that order.
                    if (isCTAClicked) {
                        intersititalCallback.onEvent(2, CHANNEL_CODE);
                    }
                    intersititalCallback.onEvent(0, CHANNEL_CODE);
                }
            }
            if (placementReferenceId.equals(rewardedPlacementId)) {
                if (videoCallback != null) {
                    if (isCTAClicked) {
                        videoCallback.onEvent(2, CHANNEL_CODE);
                    }
                    // Event 5 is sent only when the SDK reports the video as completed; an ad
                    // skipped early still sends event 0 but not 5.
                    if (completed){  // 已完成观看 True : 正确异步回调下发奖励
                        YLog.d("Vungle,  onAdEnd  关闭");
                        videoCallback.onEvent(5, CHANNEL_CODE);
                    }
                    videoCallback.onEvent(0, CHANNEL_CODE);
                }
            }
        }

        @Override
        public void onError(String placementReferenceId, Throwable throwable) {
            // The log records throwable.getCause(), while the callbacks receive
            // throwable.getMessage().
            YLog.i("Vungle PlayAdCallback onError, placementReferenceId: " + placementReferenceId + ", Throwable: " + throwable.getCause());
            if (placementReferenceId.equals(interstitialPlacementId)) {
                if (intersititalCallback != null) {
                    intersititalCallback.onAdError(4, throwable.getMessage(), CHANNEL_CODE);
                }
            }
            if (placementReferenceId.equals(rewardedPlacementId)) {
                if (videoCallback != null) {
                    videoCallback.onAdError(4, throwable.getMessage(), CHANNEL_CODE);
                }
            }
        }
    };


    @Override
    public void reloadInterstitialAdvert(final Activity activity, final Yodo1ReloadCallback reloadCallback) {

        // Stored before the placement check, so vungleLoadAdCallback reports to this callback from
        // now on.
        reloadInterCallback = reloadCallback;

        if (TextUtils.isEmpty(interstitialPlacementId)) {
            YLog.i("Vungle INTERSTITIAL_PLACEMENTID is null");
            reloadCallback.onReloadFailed(5, 0, "INTERSTITIAL_PLACEMENTID is null", getAdvertCode());
            return;
        }

        YLog.d("Vungle reloadInterstitialAdvert");
        //*****************************************************************
        // 调用平台SDK预加载广告
        if (Vungle.isInitialized()) {
            Vungle.loadAd(interstitialPlacementId, vungleLoadAdCallback);
        }
        //*****************************************************************
    }

    private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementReferenceId) {

            // The null check comes before the id match, so a load event for a placement with no
            // registered reload callback is ignored.
            if (reloadInterCallback != null) {
                if (placementReferenceId.equals(interstitialPlacementId))
                    reloadInterCallback.onReloadSuccess(getAdvertCode());
            }

            if (reloadVideoCallback != null) {
                if (placementReferenceId.equals(rewardedPlacementId))
                    reloadVideoCallback.onReloadSuccess(getAdvertCode());
            }
        }

        @Override
        public void onError(String placementReferenceId, Throwable throwable) {
            // Both branches report failure code 6 and include the placement id and the throwable's
            // cause in the message; reload failures use code 5 when the placement id is empty.
            if (reloadInterCallback != null) {
                if (placementReferenceId.equals(interstitialPlacementId))
                    reloadInterCallback.onReloadFailed(6, 0, "异常码广告位： " + placementReferenceId+" 错误信息："+throwable.getCause(), getAdvertCode());
            }

            if (reloadVideoCallback != null) {
                if (placementReferenceId.equals(rewardedPlacementId))
                    reloadVideoCallback.onReloadFailed(6, 0, "异常码广告位ID： " + placementReferenceId+" 错误信息："+throwable.getCause(), getAdvertCode());
            }

            YLog.i("Vungle LoadAdCallback onError placementReferenceId: " + placementReferenceId + ", Throwable : " + throwable.getCause());
        }
    };

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        // The result comes straight from the SDK's cache check for the interstitial placement.
        boolean isLoaded = false;
        //*****************************************************************
        // 调用平台SDK判断是否有广告加载成功
        isLoaded = Vungle.canPlayAd(interstitialPlacementId);
        //*****************************************************************
        return isLoaded;
    }

    @Override
    public void showVideoAdvert(Activity activity, final Yodo1AdCallback callback) {
        YLog.d("Vungle showVideoAdvert");
        // The callback is stored before the checks, as in showIntersititalAdvert, so
        // vunglePlayAdCallback routes rewarded events here.
        videoCallback = callback;
        if (TextUtils.isEmpty(APP_ID)) {
            YLog.i("Vungle APP_ID is null");
            callback.onAdError(2, "APP_ID is null", getAdvertCode());
            return;
        }

        if (TextUtils.isEmpty(rewardedPlacementId)) {
            YLog.i("Vungle Rewarded_PLACEMENTID is null");
            callback.onAdError(2, "rewardedPlacementId is null", getAdvertCode());
            return;
        }

        // Same cache gate as the interstitial path: an ad that was never loaded reports error 2
        // instead of playing.
        if (Vungle.canPlayAd(rewardedPlacementId)) {
            Vungle.playAd(rewardedPlacementId, null, vunglePlayAdCallback);
        } else {
            callback.onAdError(2, "未成功预加载", getAdvertCode());
        }
    }

    @Override
    public void reloadVideoAdvert(Activity activity, final Yodo1ReloadCallback reloadCallback) {
        // Registered before validation, so any later load event for the rewarded placement goes to
        // this callback.
        reloadVideoCallback = reloadCallback;

        if (TextUtils.isEmpty(rewardedPlacementId)) {
            YLog.i("Vungle reloadVideoAdvert rewardedPlacementId is null");
            reloadCallback.onReloadFailed(5, 0, "rewardedPlacementId is null", getAdvertCode());
            return;
        }

        YLog.d("Vungle reloadVideoAdvert");
        // Without initialization nothing is loaded and reloadCallback is never invoked.
        if (Vungle.isInitialized()) {
            Vungle.loadAd(rewardedPlacementId, vungleLoadAdCallback);
        }
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        // Returns the SDK's cache state for the rewarded placement.
        boolean isLoaded = false;
        //*****************************************************************
        // 调用平台SDK判断是否有广告加载成功
        isLoaded = Vungle.canPlayAd(rewardedPlacementId);
        //*****************************************************************
        return isLoaded;
    }

    @Override
    public void setPrivacy(Yodo1Privacy yodo1Privacy, Activity activity) {
        // The single consent flag maps to OPTED_IN when true and OPTED_OUT otherwise.
        Vungle.Consent consent = yodo1Privacy.isHasUserConsent() ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT;
        Vungle.updateConsentStatus(consent, "");

    }

}
