/*
 * Adapts the TTAdSdk library to the AdapterAdvertBase contract for three formats: full-screen
 * videos served as interstitials, reward videos, and splash ads. The app id and ad unit ids come
 * from Yodo1OnlineConfigAgent under CHANNEL_CODE. The static sInit flag makes the SDK initialise
 * once per process, and onCreate or showSplashAdvert creates the TTAdNative used for loading.
 * Interstitials and reward videos follow an init, reload, isLoaded, show order: the init method
 * reads the unit id, reload requests an ad that a listener stores in a field, and show plays that
 * ad once and clears it. SDK listener events go to whichever Yodo1AdCallback or
 * Yodo1ReloadCallback the latest show or reload call passed in.
 */
package com.drateno.advert.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.drateno.advert.AdapterAdvertBase;
import com.drateno.advert.Yodo1AdCallback;
import com.drateno.advert.Yodo1ReloadCallback;
import com.drateno.advert.onlineconfig.Yodo1OnlineConfigAgent;
import com.drateno.sdk.kit.SysUtils;
import com.drateno.sdk.kit.YLog;

/**
 * Bridges the Toutiao ad SDK to Drateno callbacks for full-screen interstitials, reward videos and
 * splash ads. All ids are read from online config under CHANNEL_CODE.
 */
public class AdvertAdaptertoutiao extends AdapterAdvertBase {

    /**
     * Serves as the channel key for every config lookup and as the advert code that getAdvertCode
     * returns and every callback receives.
     */
    public final static String CHANNEL_CODE = "Toutiao";
    /**
     * doInit looks this key up in interstitial config first, then video, then splash, and the
     * first non-empty value wins.
     */
    public static final String KEY_APPID = "ad_toutiao_appid";
    public static final String KEY_BANNER_ID = "ad_toutiao_banner_id";
    public static final String KEY_INTERSTITIAL_ID = "ad_toutiao_fullscreenvideo_id";
    public static final String KEY_SPLASH_ID = "ad_toutiao_splash_id";
    public static final String KEY_VIDEO_ID = "ad_toutiao_video_id";

    /**
     * Static, so SDK init happens at most once per process however many adapter instances exist.
     * It stays false while no app id is configured, so each doInit call repeats the lookup.
     */
    private static boolean sInit;

    /**
     * Created by onCreate once the SDK is initialised and replaced by showSplashAdvert. Both
     * reload methods load through it, so it must exist before either is called.
     */
    private TTAdNative mTTAdNative;
    private FrameLayout mSplashContainer;

    /**
     * Holds the full-screen ad that adLister delivered until showIntersititalAdvert plays it and
     * nulls it, so each loaded ad is shown at most once.
     */
    private TTFullScreenVideoAd mttFullVideoAd;
    /**
     * Set by rewardAdLister when the ad loads, but it can be shown only once isCached also turns
     * true.
     */
    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * These callbacks are read by the SDK interaction listeners when each event fires, so events
     * reach whichever callback the most recent show call stored.
     */
    private Yodo1AdCallback videoCallback;
    private Yodo1AdCallback intersititalCallback;
    private Yodo1AdCallback bannerCallback;

    private String video_id;
    private String interstitial_id;
    /**
     * Stays 0 until initInterstitialAd runs with a non-empty interstitial id.
     */
    private int orientation;

    private Yodo1ReloadCallback reloadInterCallback;
    private Yodo1ReloadCallback reloadVideoCallback;
    /**
     * onRewardVideoCached sets isCached and reloadVideoAdvert sets isLoading. showVideoAdvert
     * resets both after every attempt, whether it succeeded or not.
     */
    private boolean isCached = false;
    private boolean isLoading = false;


    /**
     * Builds the SDK config for the given app id. Texture view, notifications and lock-screen
     * pages are enabled, debug and multi-process support are disabled, and the app name comes from
     * SysUtils.
     */
    private static TTAdConfig buildConfig(Context context, String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true)
                .appName(SysUtils.getAppName(context))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .build();
    }

    /**
     * Throws a RuntimeException until doInit has found an app id. onCreate calls this only once
     * one is found. showSplashAdvert catches the exception and reports it through onAdError.
     */
    public static TTAdManager get() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * Looks for an app id in three config types in a fixed order. For example, with no
     * interstitial entry but a video entry, the video value is used and splash config is never
     * queried. If all three are empty it only logs, and a later call tries again.
     */
    private static void doInit(Context activity) {
        if (!sInit) {
            String appId = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_InterstitialAd, CHANNEL_CODE, KEY_APPID);
            if (TextUtils.isEmpty(appId)) {
                appId = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_VideoAd, CHANNEL_CODE, KEY_APPID);
            }
            if (TextUtils.isEmpty(appId)) {
                appId = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_SplashAd, CHANNEL_CODE, KEY_APPID);
            }
            if (TextUtils.isEmpty(appId)) {
                YLog.d(CHANNEL_CODE + " appId is null");
            } else {
                // The flag is set only after init returns, so if init throws, sInit stays false.
                TTAdSdk.init(activity, buildConfig(activity, appId));
                sInit = true;
            }
        }
    }

    @Override
    public void showIntersititalAdvert(Activity activity, Yodo1AdCallback callback) {
        // Stored before the check so that later interaction events from the ad reach this
        // callback.
        intersititalCallback = callback;
        if (mttFullVideoAd != null) {
            mttFullVideoAd.showFullScreenVideoAd(activity);
            // Cleared right after show, so interstitialAdvertIsLoaded reports false and the next
            // show needs a new reload.
            mttFullVideoAd = null;
        } else {
            // With nothing loaded, the caller gets error code 2 with the preload message.
            callback.onAdError(2, "未成功预加载", getAdvertCode());
        }
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, Yodo1ReloadCallback callback) {
        reloadInterCallback = callback;
        // initInterstitialAd must have read the id first; otherwise the reload fails at once with
        // code 5.
        if (TextUtils.isEmpty(interstitial_id)) {
            YLog.d(CHANNEL_CODE + " interstitial_id is null");
            callback.onReloadFailed(5, 0, " ", getAdvertCode());
        } else {
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(interstitial_id)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setOrientation(orientation)
                    .build();
            // The result arrives asynchronously in adLister, which reports to reloadInterCallback
            // and stores the ad.
            mTTAdNative.loadFullScreenVideoAd(adSlot, adLister);
        }
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity context) {
        // True from a successful load until the next show. Unlike videoAdvertIsLoaded, no cache
        // state is checked.
        return mttFullVideoAd != null;
    }

    @Override
    public void showVideoAdvert(Activity activity, Yodo1AdCallback callback) {
        videoCallback = callback;
        // Both conditions are needed because the ad object arrives in onRewardVideoAdLoad, but
        // isCached turns true only in onRewardVideoCached.
        if (mttRewardVideoAd != null && isCached) {
            mttRewardVideoAd.showRewardVideoAd(activity);
            mttRewardVideoAd = null;
        } else {
            YLog.d(CHANNEL_CODE + " reward video ad has been not cached");
            videoCallback.onAdError(2, "未成功预加载", getAdvertCode());
        }
        // Reset on both branches, so isLoading never blocks a later reloadVideoAdvert after a show
        // attempt.
        isCached = false;
        isLoading = false;
    }

    @Override
    public void reloadVideoAdvert(Activity activity, Yodo1ReloadCallback reloadCallback) {
        reloadVideoCallback = reloadCallback;
        if (TextUtils.isEmpty(video_id)) {
            YLog.d(CHANNEL_CODE + " video_id is null");
            reloadCallback.onReloadFailed(5, 0, "", getAdvertCode());
        } else {
            // A new load starts only when no reward ad is held and none is in flight. isLoading is
            // cleared in showVideoAdvert and by a load error.
            if (mttRewardVideoAd == null && !isLoading) {
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(video_id)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920)
                        .build();
                mTTAdNative.loadRewardVideoAd(adSlot, rewardAdLister);

                isLoading = true;
            } else {
                // This branch sends nothing to reloadCallback. Because reloadVideoCallback has
                // already been replaced, a load still in flight reports to this newest callback.
                YLog.d(CHANNEL_CODE + " reward video is loading");
            }
        }
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity context) {
        // Uses the same condition as showVideoAdvert, so a true result means the next show will
        // play.
        return mttRewardVideoAd != null && isCached;
    }

    @Override
    public void showSplashAdvert(Activity activity, Yodo1AdCallback callback) {
        // The splash id is read on every call, and doInit is called here too, so splash can run
        // before onCreate.
        String splash_id = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_SplashAd, CHANNEL_CODE, KEY_SPLASH_ID);
        doInit(activity);

        if (TextUtils.isEmpty(splash_id)) {
            YLog.d(CHANNEL_CODE + " splash_id is null");
            // With no id, the caller gets error code 0 and no load is attempted.
            callback.onAdError(0, "splash_id is null", getAdvertCode());
        } else {
            try {
                // Replaces the shared mTTAdNative with one bound to this activity, which later
                // reloads then use as well.
                mTTAdNative = get().createAdNative(activity);
                // The splash view goes straight into the window's decor view, cast to FrameLayout.
                mSplashContainer = (FrameLayout) activity.getWindow().getDecorView();
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(splash_id)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920)
                        .build();

                mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        YLog.e(CHANNEL_CODE + " splash onError: " + message);
                        // Load errors and timeouts both reach the caller as onAdError with code 3.
                        callback.onAdError(3, message, getAdvertCode());
                    }

                    @Override
                    public void onTimeout() {
                        YLog.e(CHANNEL_CODE + " splash onTimeout");
                        callback.onAdError(3, "onTimeout ", getAdvertCode());
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ad) {
                        YLog.d(CHANNEL_CODE + " onSplashAdLoad");
                        View view = ad.getSplashView();
                        // Existing decor children are removed first, so the splash view is the
                        // only child of the window's decor view.
                        mSplashContainer.removeAllViews();
                        mSplashContainer.addView(view);
                        // Show and click are forwarded as events 4 and 2.
                        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                callback.onEvent(2, getAdvertCode());
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                callback.onEvent(4, getAdvertCode());
                            }

                            // Skip and time-over both send event 0.
                            @Override
                            public void onAdSkip() {
                                callback.onEvent(0, getAdvertCode());
                            }

                            @Override
                            public void onAdTimeOver() {
                                callback.onEvent(0, getAdvertCode());
                            }
                        });
                    }
                });
            } catch (Exception e) {
                YLog.i(CHANNEL_CODE + " Exception: " + e.getMessage());
                callback.onAdError(3, e.getMessage(), getAdvertCode());
            }
        }
    }

    @Override
    public String getAdvertCode() {
        return CHANNEL_CODE;
    }

    @Override
    public void onCreate(Activity activity) {
        // SDK init uses the application context, while createAdNative gets the activity.
        doInit(activity.getApplicationContext());
        // Guarded because get() throws while no app id is configured.
        if (sInit) {
            mTTAdNative = get().createAdNative(activity);
        }
    }

    @Override
    public void initVideoAd(Activity activity) {
        // Only reads the id. An empty value shows up later, when reloadVideoAdvert fails with code
        // 5.
        video_id = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_VideoAd, CHANNEL_CODE, KEY_VIDEO_ID);
    }

    @Override
    public void initInterstitialAd(Activity activity) {
        interstitial_id = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_InterstitialAd, CHANNEL_CODE, KEY_INTERSTITIAL_ID);
        if (TextUtils.isEmpty(interstitial_id)) {
            YLog.d(CHANNEL_CODE + " interstitial_id is null");
        } else {
            // Ad slot orientation: 1 = vertical, 2 = horizontal
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                orientation = 1;
            } else {
                orientation = 2;
            }
        }
    }

    /**
     * Shared by every interstitial reload. It reads reloadInterCallback and intersititalCallback
     * when each event fires rather than capturing them at load time.
     */
    private TTAdNative.FullScreenVideoAdListener adLister = new TTAdNative.FullScreenVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            YLog.d(CHANNEL_CODE + " FullScreenVideoAd onError code: " + code + ", message: " + message);
            if (reloadInterCallback != null) {
                // Load errors use reload failure code 6 and pass on the SDK's own code and
                // message.
                reloadInterCallback.onReloadFailed(6, code, message, getAdvertCode());
            }
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
            if (reloadInterCallback != null) {
                // Success is reported before the field is assigned, so interstitialAdvertIsLoaded
                // called inside onReloadSuccess still reflects the previous ad.
                reloadInterCallback.onReloadSuccess(getAdvertCode());
            }
            mttFullVideoAd = ttFullScreenVideoAd;
            // Each loaded ad gets its own listener, which maps show, bar click and close to events
            // 4, 2 and 0. Completion and skip are only logged.
            mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    YLog.d(CHANNEL_CODE + " onFullScreenVideoAdLoad onAdShow");
                    if (intersititalCallback != null) {
                        intersititalCallback.onEvent(4, getAdvertCode());
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    YLog.d(CHANNEL_CODE + " onFullScreenVideoAdLoad onAdVideoBarClick");
                    if (intersititalCallback != null) {
                        intersititalCallback.onEvent(2, getAdvertCode());
                    }
                }

                @Override
                public void onAdClose() {
                    YLog.d(CHANNEL_CODE + " onFullScreenVideoAdLoad onAdClose");
                    if (intersititalCallback != null) {
                        intersititalCallback.onEvent(0, getAdvertCode());
                    }
                }

                @Override
                public void onVideoComplete() {
                    YLog.d(CHANNEL_CODE + " onFullScreenVideoAdLoad onVideoComplete");
                }

                @Override
                public void onSkippedVideo() {
                    YLog.d(CHANNEL_CODE + " onFullScreenVideoAdLoad onSkippedVideo");
                }
            });
        }

        // Full-screen caching is not tracked, so this callback does nothing.
        @Override
        public void onFullScreenVideoCached() {
        }
    };

    /**
     * Works like adLister but also keeps isLoading and isCached up to date for the reward flow.
     */
    private TTAdNative.RewardVideoAdListener rewardAdLister = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            YLog.d(CHANNEL_CODE + " RewardVideoAd onError code: " + code + ", message: " + message);
            // Cleared so that the next reloadVideoAdvert can start a fresh load.
            isLoading = false;
            if (reloadVideoCallback != null) {
                reloadVideoCallback.onReloadFailed(6, code, message, getAdvertCode());
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            if (reloadVideoCallback != null) {
                // Success is reported before the ad is stored and before it is cached, so
                // videoAdvertIsLoaded stays false until onRewardVideoCached fires.
                reloadVideoCallback.onReloadSuccess(getAdvertCode());
            }
            mttRewardVideoAd = ttRewardVideoAd;
            mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdShow() {
                    YLog.d(CHANNEL_CODE + " RewardVideoAd onRewardVideoAdLoad  onAdShow");
                    if (videoCallback != null) {
                        videoCallback.onEvent(4, getAdvertCode());
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    YLog.d(CHANNEL_CODE + " RewardVideoAd onRewardVideoAdLoad  onAdVideoBarClick");
                    if (videoCallback != null) {
                        videoCallback.onEvent(2, getAdvertCode());
                    }
                }

                @Override
                public void onAdClose() {
                    YLog.d(CHANNEL_CODE + " RewardVideoAd onRewardVideoAdLoad  onAdClose");
                    if (videoCallback != null) {
                        videoCallback.onEvent(0, getAdvertCode());
                    }
                }

                @Override
                public void onVideoComplete() {
                    YLog.d(CHANNEL_CODE + " RewardVideoAd onRewardVideoAdLoad  onVideoComplete");
                    if (videoCallback != null) {
                        // Completion is forwarded as event 5. Video errors, reward verification
                        // and skips below are only logged.
                        videoCallback.onEvent(5, getAdvertCode());
                    }
                }

                @Override
                public void onVideoError() {
                    YLog.d(CHANNEL_CODE + " RewardVideoAd onRewardVideoAdLoad  onVideoError");
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    YLog.d(CHANNEL_CODE + " RewardVideoAd onRewardVideoAdLoad  onRewardVerify verify: " + rewardVerify + ", amount: " + rewardAmount + ", name: " + rewardName);
                }

                @Override
                public void onSkippedVideo() {
                    YLog.d(CHANNEL_CODE + " RewardVideoAd onRewardVideoAdLoad  onSkippedVideo");
                }
            });
        }

        @Override
        public void onRewardVideoCached() {
            // Supplies the second half of the readiness check used by videoAdvertIsLoaded and
            // showVideoAdvert.
            isCached = true;
            YLog.d(CHANNEL_CODE + " onRewardVideoCached");
        }
    };

    /**
     * These lifecycle hooks do no work. SDK setup happens in onCreate and showSplashAdvert
     * instead.
     */
    @Override
    public void onCreateApplication(Application application) {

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
}
