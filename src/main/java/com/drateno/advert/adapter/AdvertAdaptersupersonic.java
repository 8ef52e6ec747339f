/*
 * Connects the IronSource ad SDK to the AdapterAdvertBase contract for interstitial and rewarded
 * video ads. onCreate looks up the app id in the online config, trying the video section first and
 * then the interstitial one. It stores the id in the static SUPERSONIC_ID and initializes the SDK
 * with it. The show and reload methods save the caller's callbacks in fields. The two listener
 * objects, installed by initVideoAd and initInterstitialAd, pass SDK events on to whichever
 * callbacks were saved most recently. When no id is found, the SDK is never initialized, lifecycle
 * forwarding is skipped and isValidConfiguration reports failure.
 */
package com.drateno.advert.adapter;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.drateno.advert.AdapterAdvertBase;
import com.drateno.advert.Yodo1AdCallback;
import com.drateno.advert.Yodo1ReloadCallback;
import com.drateno.advert.onlineconfig.Yodo1OnlineConfigAgent;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1Privacy;

public class AdvertAdaptersupersonic extends AdapterAdvertBase {

    /**
     * Returned by getAdvertCode, used as the channel name for the config lookups, and passed with
     * every callback event.
     */
    public static final String CHANNEL_CODE = "Supersonic";

    /**
     * Config key that holds the app id, looked up under both the video and the interstitial ad
     * types.
     */
    public static final String KEY_SUPERSONIC_APP_ID = "ad_supersonic_app_id";

    /**
     * Each callback field is replaced on every show or reload call, so listener events always go
     * to the latest caller, not to the one that started the ad.
     */
    private Yodo1AdCallback videoCallback;
    private Yodo1AdCallback intersititalCallback;

    private Yodo1ReloadCallback reloadVideoCallback;
    private Yodo1ReloadCallback reloadInterCallback;

    /**
     * Static, so it is shared by every instance; an empty value means onCreate found no id and
     * never called IronSource.init.
     */
    public static String SUPERSONIC_ID = "";
    @Override
    public String getAdvertCode() {
        return CHANNEL_CODE;
    }

    @Override
    public void onCreateApplication(Application context)
    {

    }

    @Override
    public void onCreate(Activity activity)
    {
        // The video-ad configuration is checked first.
        SUPERSONIC_ID = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_VideoAd,
                CHANNEL_CODE,
                KEY_SUPERSONIC_APP_ID);

        // Fallback, so an id configured only for interstitials still initializes the SDK.
        if(TextUtils.isEmpty(SUPERSONIC_ID)){
            SUPERSONIC_ID = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_InterstitialAd, CHANNEL_CODE, KEY_SUPERSONIC_APP_ID);
        }
        // Returning early skips init; afterwards onResume and onPause do nothing and every
        // validity check fails.
        if(TextUtils.isEmpty(SUPERSONIC_ID)){
            YLog.d("Supersonic SUPERSONIC_ID is null");
            return;
        }
        IronSource.init(activity, SUPERSONIC_ID);
        IntegrationHelper.validateIntegration(activity);
    }


    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        // Answers from the SDK's own readiness state; the activity argument is not used.
        return IronSource.isInterstitialReady();
    }

    @Override
    public void showIntersititalAdvert(final Activity activity, Yodo1AdCallback callback) {
        intersititalCallback = callback;
        // The readiness check and any error report run later on the UI thread, not inside this
        // call; the runnable reads the field, so a newer callback saved before it runs gets the
        // error.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isInterstitialReady = interstitialAdvertIsLoaded(activity);
                YLog.d("Supersonic showIntersititalAdvert... isInterstitialReady: " + isInterstitialReady);
                if (isInterstitialReady) {
                    IronSource.showInterstitial();
                } else {
                    if (intersititalCallback != null) {
                        intersititalCallback.onAdError(3,"The AD has not been cached successfully, try again later.",getAdvertCode());
                    }
                }
            }
        });
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, Yodo1ReloadCallback callback) {
        reloadInterCallback = callback;
        // With no app id, isValidConfiguration has already told the reload callback about the
        // failure, so nothing more is done here.
        if (isValidConfiguration(Yodo1OnlineConfigAgent.AdvertType.Platform_InterstitialAd, callback, null)) {
            YLog.d("Supersonic reloadInterstitialAdvert...");
            // If an ad is already ready, no load is started, so this call does not report success
            // itself.
            if(!interstitialAdvertIsLoaded(activity)) {
                IronSource.loadInterstitial();
            }
        }
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void showVideoAdvert(Activity activity, Yodo1AdCallback callback) {
        // Unlike the interstitial path, the check and the error report run at once on the calling
        // thread.
        videoCallback = callback;
        boolean isRewardedVideoAvailable = videoAdvertIsLoaded(activity);
        YLog.d("Supersonic showVideoAdvert ... isRewardedVideoAvailable: " + isRewardedVideoAvailable);
        if (isRewardedVideoAvailable) {
            IronSource.showRewardedVideo();
        } else {
            if (videoCallback != null) {
                videoCallback.onAdError(3,"The AD has not been cached successfully, try again later.",getAdvertCode());
            }
        }
    }

    @Override
    public void reloadVideoAdvert(Activity activity, Yodo1ReloadCallback reloadCallback) {
        // Saved so that later availability changes and show failures from the SDK reach this
        // callback.
        reloadVideoCallback = reloadCallback;
        // Rewarded videos load automatically; this only reports a missing configuration.
        isValidConfiguration(Yodo1OnlineConfigAgent.AdvertType.Platform_VideoAd, reloadCallback, null);
    }

    @Override
    public void onResume(Activity activity)
    {
        // Lifecycle calls are forwarded only when onCreate resolved an id and initialized the SDK.
        if(!TextUtils.isEmpty(SUPERSONIC_ID)){
            IronSource.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity)
    {
        if(!TextUtils.isEmpty(SUPERSONIC_ID)){
            IronSource.onPause(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity)
    {

    }

    /**
     * SDK events reach the saved callbacks only after this listener is installed.
     */
    @Override
    public void initVideoAd(Activity activity) {
        IronSource.setRewardedVideoListener(rewardedVideoListener);
    }

    @Override
    public void initInterstitialAd(Activity activity) {
        IronSource.setInterstitialListener(interstitialListener);
    }

    @Override
    public void setPrivacy(Yodo1Privacy privacy, Activity context) {
        // Passes only the consent flag from the privacy object to the SDK.
        IronSource.setConsent(privacy.isHasUserConsent());
    }

    /**
     * Turns SDK rewarded-video events into numbered callback events; onRewardedVideoAdStarted and
     * onRewardedVideoAdEnded are only logged.
     */
    RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {
            YLog.d("Supersonic onRewardedVideoAdOpened");
            if (videoCallback != null) {
                videoCallback.onEvent(4,getAdvertCode());//播放开始
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            YLog.d("Supersonic onRewardedVideoAdClosed");
            if (videoCallback != null) {
                videoCallback.onEvent(0,getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean isAvailable) {
            YLog.d("Supersonic onRewardedVideoAvailabilityChanged, available: " + isAvailable);
            // Only a change to available counts as a reload success; a change to unavailable
            // reaches no callback.
            if (reloadVideoCallback != null && isAvailable) {
                reloadVideoCallback.onReloadSuccess(getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {
            YLog.d("Supersonic onRewardedVideoAdStarted");
        }

        @Override
        public void onRewardedVideoAdEnded() {
            YLog.d("Supersonic onRewardedVideoAdEnded");
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            // The reward name and amount are only logged; the callback gets the event code and
            // channel without them.
            String placementName = placement.getRewardName();
            int rewardAmount = placement.getRewardAmount();
            YLog.d("Supersonic onRewardedVideoAdRewarded, rewardName: " + placementName + ", rewardAmount: " + rewardAmount);
            if (videoCallback != null) {
                videoCallback.onEvent(5,getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            YLog.d("Supersonic onRewardedVideoAdShowFailed, error code: " + error.getErrorCode() + ", error message: " + error.getErrorMessage());
            // A show failure goes to the reload callback, with the SDK error code and message, and
            // also to the ad callback.
            if (reloadVideoCallback != null) {
                reloadVideoCallback.onReloadFailed(6,error.getErrorCode(),error.getErrorMessage(),getAdvertCode());
            }
            if (videoCallback != null) {
                videoCallback.onAdError(4,error.getErrorMessage(),getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            YLog.d("Supersonic onRewardedVideoAdClicked");
            if (videoCallback != null) {
                videoCallback.onEvent(2,getAdvertCode());
            }
        }
    };

    /**
     * Reports load results to the reload callback and display events to the show callback;
     * onInterstitialAdOpened is only logged.
     */
    InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            YLog.d("Supersonic onInterstitialAdReady");
            // Fired after IronSource.loadInterstitial, started by reloadInterstitialAdvert.
            if(reloadInterCallback != null) {
                reloadInterCallback.onReloadSuccess(getAdvertCode());
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
            YLog.d("Supersonic onInterstitialAdLoadFailed, error code: " + error.getErrorCode() + ", error message: " + error.getErrorMessage());
            if(reloadInterCallback != null) {
                // Gives the SDK's own error code and message along with the channel name.
                reloadInterCallback.onReloadFailed(6,error.getErrorCode(),error.getErrorMessage(),getAdvertCode());
            }
        }

        @Override
        public void onInterstitialAdOpened() {
            YLog.d("Supersonic onInterstitialAdOpened");
        }

        @Override
        public void onInterstitialAdClosed() {
            YLog.d("Supersonic onInterstitialAdClosed");
            if (intersititalCallback != null) {
                intersititalCallback.onEvent(0,getAdvertCode());
            }
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            YLog.d("Supersonic onInterstitialAdShowSucceeded");
            if (intersititalCallback != null) {
                intersititalCallback.onEvent(4,getAdvertCode());
            }
        }


        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            YLog.d("Supersonic onInterstitialAdShowFailed, error code: " + error.getErrorCode() + ", error message: " + error.getErrorMessage());
            if (intersititalCallback != null) {
                intersititalCallback.onAdError(4,error.getErrorMessage(),getAdvertCode());
            }
        }

        @Override
        public void onInterstitialAdClicked() {
            YLog.d("Supersonic onInterstitialAdClicked");
            if (intersititalCallback != null) {
                intersititalCallback.onEvent(2,getAdvertCode());
            }
        }
    };

    /**
     * Returns true when SUPERSONIC_ID is non-empty; otherwise it returns false and tells each
     * non-null callback, with an SDK error code of 0 and an empty message.
     */
    public boolean isValidConfiguration(Yodo1OnlineConfigAgent.AdvertType type, Yodo1ReloadCallback reloadCallback, Yodo1AdCallback videoCallback) {
        boolean flag = true;
        if(TextUtils.isEmpty(SUPERSONIC_ID)){
            flag = false;
        }
        if (!flag) {
            if (reloadCallback != null) {
                reloadCallback.onReloadFailed(5,0,"",getAdvertCode());
            }
            if (videoCallback != null) {
                videoCallback.onAdError(5,"",getAdvertCode());
            }
        }
        return flag;
    }
}
