/*
 * Connects the AppLovin MAX SDK to the drateno advert framework for interstitial and rewarded
 * video ads. onCreate starts asynchronous SDK initialization, which sets initSuccess and applies
 * any stored privacy flags. initInterstitialAd and initVideoAd read unit IDs from online config
 * and create the ad objects only after initialization has succeeded. The reload methods check the
 * unit ID, then either create the ad object or request a load. The two listeners forward SDK
 * events to the most recently registered callbacks as numeric codes and request a fresh ad after a
 * hide or a failure.
 */
package com.drateno.advert.adapter;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.drateno.advert.AdapterAdvertBase;
import com.drateno.advert.Yodo1AdCallback;
import com.drateno.advert.Yodo1ReloadCallback;
import com.drateno.advert.onlineconfig.Yodo1OnlineConfigAgent;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1Privacy;

public class AdvertAdapterapplovinmax extends AdapterAdvertBase {
    /**
     * Returned by getAdvertCode and also used as the channel name when the unit IDs are read from
     * online config.
     */
    public static final String CHANNEL_CODE_MAX = "ApplovinMax";

    // Video
    public static final String KEY_Applovin_VIDEO_ID = "ad_applovin_video_id";
    // Inter
    public static final String KEY_Applovin_INTERSTITIAL_ID = "ad_applovin_interstitial_id";

    /**
     * Set by setPrivacy and read only inside the SDK init callback, so a value stored after
     * initialization has completed is not pushed to AppLovinPrivacySettings by this class.
     */
    private Yodo1Privacy privacy;

    /**
     * Stays null until initInterstitialAd runs after a successful SDK init with a non-empty unit
     * ID.
     */
    private MaxInterstitialAd interstitialAd;
    /**
     * Callback from the latest reloadInterstitialAdvert call; it also receives results of the
     * automatic reloads started by adListener.
     */
    private Yodo1ReloadCallback reloadInterCallback;
    private Yodo1AdCallback intersititalCallback;

    /**
     * Every failure path and onAdHidden call loadAd again so another ad gets cached; a load
     * failure re-requests right away, so each failed load triggers another request.
     */
    private MaxAdListener adListener = new MaxAdListener() {

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            YLog.d("ApplovinMax InterstitialAd onAdLoaded, UnitId: " + maxAd.getAdUnitId());
            if (reloadInterCallback != null) {
                reloadInterCallback.onReloadSuccess(getAdvertCode());
            }
        }

        @Override
        public void onAdLoadFailed(String s, int i) {
            YLog.d("ApplovinMax InterstitialAd onAdLoadFailed, s: " + s + ", i: " + i);
            if (reloadInterCallback != null) {
                // Reload failures are reported as code 6, carrying the SDK error code and message.
                reloadInterCallback.onReloadFailed(6, i, s, getAdvertCode());
            }
            if (interstitialAd != null) {
                interstitialAd.loadAd();
            }
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            YLog.d("ApplovinMax InterstitialAd onAdDisplayed, UnitId: " + maxAd.getAdUnitId());
            if (intersititalCallback != null){
                // Display maps to event 4, hide to 0 and click to 2 in this listener.
                intersititalCallback.onEvent(4, getAdvertCode());
            }
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            YLog.d("ApplovinMax InterstitialAd onAdHidden, UnitId: " + maxAd.getAdUnitId());
            if (intersititalCallback != null){
                intersititalCallback.onEvent(0, getAdvertCode());
            }
            if (interstitialAd != null) {
                interstitialAd.loadAd();
            }
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            YLog.d("ApplovinMax InterstitialAd onAdClicked, UnitId: " + maxAd.getAdUnitId());
            if (intersititalCallback != null){
                intersititalCallback.onEvent(2, getAdvertCode());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, int i) {
            YLog.d("ApplovinMax InterstitialAd onAdDisplayFailed, UnitId: " + maxAd.getAdUnitId());
            // A display failure is reported twice, as error 4 to the show callback and as reload
            // failure 6 with an empty message, before a new load is requested.
            if (intersititalCallback != null) {
                intersititalCallback.onAdError(4, "onAdDisplayFailed, code: " + i, getAdvertCode());
            }
            if (reloadInterCallback != null) {
                reloadInterCallback.onReloadFailed(6, i, "", getAdvertCode());
            }
            if (interstitialAd != null) {
                interstitialAd.loadAd();
            }
        }
    };

    private MaxRewardedAd rewardedAd;
    private Yodo1ReloadCallback reloadVideoCallback;
    private Yodo1AdCallback videoCallback;
    /**
     * Mirrors adListener, except that event 4 comes from onRewardedVideoStarted instead of
     * onAdDisplayed. onUserRewarded forwards nothing, so the only completion signal is event 5
     * from onRewardedVideoCompleted.
     */
    private MaxRewardedAdListener adVideoListener = new MaxRewardedAdListener() {
        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {

        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            YLog.d("ApplovinMax RewardedAd onAdLoaded");
            if (reloadVideoCallback != null) {
                reloadVideoCallback.onReloadSuccess(getAdvertCode());
            }
        }

        @Override
        public void onAdLoadFailed(String s, int i) {
            YLog.d("ApplovinMax RewardedAd onAdLoadFailed, s: " + s + ", i: " + i);
            if (reloadVideoCallback != null){
                reloadVideoCallback.onReloadFailed(6, i, s, getAdvertCode());
            }
            if (rewardedAd != null) {
                rewardedAd.loadAd();
            }
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            YLog.d("ApplovinMax RewardedAd onAdDisplayed, UnitId: " + maxAd.getAdUnitId());
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            YLog.d("ApplovinMax RewardedAd onAdHidden, UnitId: " + maxAd.getAdUnitId());
            if (videoCallback != null){
                videoCallback.onEvent(0, getAdvertCode());
            }
            if (rewardedAd != null) {
                rewardedAd.loadAd();
            }
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            YLog.d("ApplovinMax RewardedAd onAdClicked, UnitId: " + maxAd.getAdUnitId());
            if (videoCallback != null){
                videoCallback.onEvent(2, getAdvertCode());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, int i) {
            YLog.d("ApplovinMax RewardedAd onAdDisplayFailed, i: " + i + ", UnitId: " + maxAd.getAdUnitId());
            if (videoCallback != null) {
                videoCallback.onAdError(4, "onAdDisplayFailed, code: " + i, getAdvertCode());
            }
            if (reloadVideoCallback != null){
                reloadVideoCallback.onReloadFailed(6, i, "", getAdvertCode());
            }
            if (rewardedAd != null) {
                rewardedAd.loadAd();
            }
        }

        @Override
        public void onRewardedVideoStarted(MaxAd maxAd) {
            YLog.d("ApplovinMax RewardedAd onRewardedVideoStarted, UnitId: " + maxAd.getAdUnitId());
            if (videoCallback != null){
                videoCallback.onEvent(4, getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd maxAd) {
            YLog.d("ApplovinMax RewardedAd onRewardedVideoCompleted, UnitId: " + maxAd.getAdUnitId());
            if (videoCallback != null){
                videoCallback.onEvent(5, getAdvertCode());
            }
        }
    };

    /**
     * Set to true only in the SDK init callback and never reset; both init methods return early
     * while it is false.
     */
    private boolean initSuccess = false;

    /**
     * Filled by the init methods and read by isValidConfiguration; while they are null, a reload
     * stops at validation with code 5.
     */
    private String videoUnitId;
    private String interUnitId;

    @Override
    public String getAdvertCode() {
        return CHANNEL_CODE_MAX;
    }

    @Override
    public void showVideoAdvert(Activity context, Yodo1AdCallback callback) {
        // The callback is stored before any check, so later listener events for this ad go to it
        // even when the show fails here.
        videoCallback = callback;
        if (rewardedAd == null) {
            // Error 0 means no ad object exists yet; error 3 means the object exists but no ad is
            // cached.
            videoCallback.onAdError(0, "uninitialized", getAdvertCode());
            return;
        }
        if (rewardedAd.isReady()) {
            rewardedAd.showAd();
        } else {
            videoCallback.onAdError(3,
                    "The AD has not been cached successfully, try again later.", getAdvertCode());
        }
    }

    @Override
    public void reloadVideoAdvert(Activity context, Yodo1ReloadCallback reloadCallback) {
        // Stored first so that isValidConfiguration and any later load results report to this
        // callback.
        reloadVideoCallback = reloadCallback;
        if (!isValidConfiguration(Yodo1OnlineConfigAgent.AdvertType.Platform_VideoAd, reloadVideoCallback,
                null)) {
            return;
        }

        // initVideoAd does not call loadAd, so the call that creates the ad object reports failure
        // 0 and the first real load happens on the next reload. If the SDK is not initialized yet,
        // the object stays null and the next reload takes this branch again.
        if (rewardedAd == null) {
            initVideoAd(context);
            reloadVideoCallback.onReloadFailed(0, 0, "uninitialized",
                    getAdvertCode());
        } else {
            rewardedAd.loadAd();
        }
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity context) {
        // Returns false until the ad object exists, then whatever the SDK reports for cache
        // readiness.
        if (rewardedAd != null) {
            return rewardedAd.isReady();
        }
        return false;
    }

    @Override
    public void reloadInterstitialAdvert(Activity context, Yodo1ReloadCallback reloadCallback) {
        reloadInterCallback = reloadCallback;
        if (!isValidConfiguration(Yodo1OnlineConfigAgent.AdvertType.Platform_InterstitialAd,
                reloadInterCallback, null)) {
            return;
        }

        // Same two-step pattern as the video reload: create the object and report failure 0, then
        // load on a later call.
        if (interstitialAd == null) {
            initInterstitialAd(context);
            reloadInterCallback.onReloadFailed(0, 0, "uninitialized",
                    getAdvertCode());
        } else {
            interstitialAd.loadAd();
        }
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity context) {
        if (interstitialAd != null) {
            return interstitialAd.isReady();
        }
        return false;
    }

    @Override
    public void showIntersititalAdvert(Activity context, Yodo1AdCallback callback) {
        // Error 0 when there is no ad object, error 3 when nothing is cached; otherwise the
        // outcome arrives through adListener.
        intersititalCallback = callback;
        if (interstitialAd == null) {
            intersititalCallback.onAdError(0, "uninitialized", getAdvertCode());
            return;
        }
        if (interstitialAd.isReady()) {
            interstitialAd.showAd();
        } else {
            intersititalCallback.onAdError(3,
                    "The AD has not been cached successfully, try again later.", getAdvertCode());
        }
    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreate(Activity context) {
        // Initialization is asynchronous, so initSuccess flips only when this callback runs. Any
        // init*Ad call made before then returns without creating an ad.
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                YLog.d("ApplovinMax SDK is initialized, " + configuration.getConsentDialogState().name());
                initSuccess = true;
                if (privacy != null) {
                    // User consent is passed only when the SDK says the consent rules apply. The
                    // age-restriction flag is set whenever a privacy object was stored.
                    if (configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) { //判断 GDPR 规则是否 适用于此用户.
                        AppLovinPrivacySettings.setHasUserConsent(privacy.isHasUserConsent(), context);
                    }
                    YLog.d("ApplovinMax SDK isChaild, " + privacy.isAgeRestrictedUser());
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(privacy.isAgeRestrictedUser(), context);
                }
            }
        });
    }

    @Override
    public void onResume(Activity context) {

    }

    @Override
    public void onPause(Activity context) {

    }

    @Override
    public void onDestroy(Activity context) {

    }

    @Override
    public void setPrivacy(Yodo1Privacy privacy, Activity context) {
        // Only stores and logs the flags; they reach the SDK only if this runs before the init
        // callback in onCreate fires.
        this.privacy = privacy;
        YLog.d("ApplovinMax has user constent:  " + privacy.isHasUserConsent());
        YLog.d("ApplovinMax is age restricted user:  " + privacy.isAgeRestrictedUser());
    }

    /**
     * Only the interstitial and video types are checked; any other type counts as valid. For
     * example, Platform_VideoAd with videoUnitId empty gives isValid false, then onReloadFailed(5,
     * 0, "", "ApplovinMax") on a non-null reload callback, and the method returns false. The
     * reload methods pass null for adCallback, so they receive only the reload failure.
     */
    public boolean isValidConfiguration(Yodo1OnlineConfigAgent.AdvertType advertType,
                                        Yodo1ReloadCallback reloadCallback, Yodo1AdCallback adCallback) {
        boolean isValid = true;
        if (advertType == Yodo1OnlineConfigAgent.AdvertType.Platform_InterstitialAd) {
            if (TextUtils.isEmpty(interUnitId)) {
                isValid = false;
            }
        } else if (advertType == Yodo1OnlineConfigAgent.AdvertType.Platform_VideoAd) {
            if (TextUtils.isEmpty(videoUnitId)) {
                isValid = false;
            }
        }
        if (!isValid) {
            if (reloadCallback != null) {
                reloadCallback.onReloadFailed(5, 0, "", getAdvertCode());
            }

            if (adCallback != null) {
                adCallback.onAdError(5, "",
                        getAdvertCode());
            }
        }

        return isValid;
    }

    @Override
    public void initVideoAd(Activity context) {
        // The unit ID is read before the initSuccess check. Validation can therefore pass while
        // rewardedAd is still null, which sends reload into its create branch.
        videoUnitId = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_VideoAd,
                CHANNEL_CODE_MAX, KEY_Applovin_VIDEO_ID);
        if (!initSuccess) {
            YLog.d("ApplovinMax SDK uninitialized successfully");
            return;
        }
        if (TextUtils.isEmpty(videoUnitId)) {
            YLog.d("ApplovinMax videoUnitId is null");
            return;
        }
        // The ad object is created only once; a later call with a different configured unit ID
        // keeps the existing instance and listener.
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(videoUnitId, context);
            rewardedAd.setListener(adVideoListener);
        }

    }

    @Override
    public void initInterstitialAd(Activity context) {
        // As in initVideoAd, the ID is stored even when the SDK is not ready, so a later reload
        // can pass validation and retry the creation.
        interUnitId = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_InterstitialAd,
                CHANNEL_CODE_MAX, KEY_Applovin_INTERSTITIAL_ID);
        if (!initSuccess) {
            YLog.d("ApplovinMax SDK uninitialized successfully");
            return;
        }
        if (TextUtils.isEmpty(interUnitId)) {
            YLog.d("ApplovinMax interUnitId is null");
            return;
        }
        // Created once with adListener attached; later calls leave the existing interstitial in
        // place.
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(interUnitId, context);
            interstitialAd.setListener(adListener);
        }
    }

}
