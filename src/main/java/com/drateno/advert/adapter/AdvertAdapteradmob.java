/*
 * Connects the Google Mobile Ads SDK's banner, interstitial and rewarded video formats to the
 * host's Yodo1AdCallback and Yodo1ReloadCallback interfaces, reporting under the channel code
 * AdMob. onCreate must run first: it initializes the SDK, builds the one AdRequest that all
 * formats share, and creates each ad object whose unit ID the online config supplies. The reload
 * methods drive loading for interstitial and video, while the banner loads once when it is
 * created. The SDK listeners then set per-format loaded flags and pass results to the reload
 * callback most recently supplied. The show methods check those flags or the SDK's isLoaded, store
 * the caller's callback for later open, close and leave-application events, and clear the
 * interstitial and video flags after a show attempt.
 */
package com.drateno.advert.adapter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.drateno.advert.AdapterAdvertBase;
import com.drateno.advert.Yodo1AdCallback;
import com.drateno.advert.Yodo1ReloadCallback;
import com.drateno.advert.banner.Yodo1BannerAlign;
import com.drateno.advert.onlineconfig.Yodo1OnlineConfigAgent;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1Privacy;

/**
 * Bridges AdMob banner, interstitial and rewarded video ads to the Drateno callback interfaces. Unit
 * and app IDs come from the online config under the "AdMob" channel, so any format whose ID is
 * empty stays inactive.
 */
public class AdvertAdapteradmob extends AdapterAdvertBase {
    private static final String CHANNEL_CODE = "AdMob";
    /**
     * Keys into the online config for the AdMob channel; the appId keys only choose the SDK app ID
     * in onCreate, while the unit ID keys decide whether each format's ad object is created at
     * all.
     */
    private static final String KEY_AdMob_BANNER_APPID = "ad_admob_banner_appId";
    private static final String KEY_AdMob_BANNER_ID = "ad_admob_banner_unitId";
    private static final String KEY_AdMob_INTERSTITIAL_ID = "ad_admob_interstitial_id";
    private static final String KEY_AdMob_INTERSTITIAL_APPID = "ad_admob_interstitial_appId";
    private static final String KEY_AdMob_VIDEO_ID = "ad_admob_video_unitId";
    private static final String KEY_AdMob_VIDEO_APPID = "ad_admob_video_appId";
    /**
     * Stays empty when the config has no banner unit, which makes showBanner report an error
     * instead of attaching a view.
     */
    public String BannerUnitId = "";
    private RewardedVideoAd mRewardedVideoAd;
    private AdView mAdView;
    /**
     * Alignment value handed to Yodo1BannerAlign when the banner is shown; setBannerAlign replaces
     * it, and it is read only at show time.
     */
    private int align = 34;
    /**
     * Set only by the banner listener's onAdLoaded and cleared only by removeBanner; a failed load
     * leaves it unchanged.
     */
    private boolean isBannerLoaded = false;
    private String VideoUnitId = "";
    /**
     * Set by the rewarded listener on load and cleared by every showVideoAdvert call, whether or
     * not an ad was shown.
     */
    private boolean videoIsLoded = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Built once in onCreate and reused for every banner, interstitial and rewarded request, so
     * the consent extras are fixed at that moment.
     */
    private AdRequest adRequest;
    private boolean interIsLoded = false;
    private String InterUnitId;
    private Yodo1AdCallback bannerCallback;
    private Yodo1AdCallback videoCallback;
    private Yodo1AdCallback intersititalCallback;
    private Yodo1ReloadCallback reloadBannerCallback;
    private Yodo1ReloadCallback reloadVideoCallback;
    private Yodo1ReloadCallback reloadInterCallback;

    /**
     * Banner events reach bannerCallback only after showBanner has stored one; load results go to
     * the log and the loaded flag, not to any reload callback.
     */
    private AdListener adBannerListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            isBannerLoaded = true;
            YLog.d("Admob onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            YLog.i("Admob onAdFailedToLoad" + errorCode);
        }

        @Override
        public void onAdOpened() {
            YLog.d("Admob onAdOpened");
        }

        @Override
        public void onAdLeftApplication() {
            if (null != bannerCallback) {
                bannerCallback.onEvent(2, getAdvertCode());
            }

        }

        @Override
        public void onAdClosed() {
            if (null != bannerCallback) {
                bannerCallback.onEvent(0, getAdvertCode());
            }
        }
    };

    /**
     * Load outcomes go to the callback from the last reloadVideoAdvert, and playback events go to
     * the one from the last showVideoAdvert. onRewardedVideoStarted and onRewarded do nothing, and
     * completion is forwarded as event 5.
     */
    private RewardedVideoAdListener listener = new RewardedVideoAdListener() {

        @Override
        public void onRewardedVideoAdLoaded() {
            videoIsLoded = true;
            if (null != reloadVideoCallback) {
                reloadVideoCallback.onReloadSuccess(getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (null != videoCallback) {
                videoCallback.onEvent(4, getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (null != videoCallback) {
                videoCallback.onEvent(0, getAdvertCode());
            }
        }

        @Override
        public void onRewarded(RewardItem reward) {
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (null != videoCallback) {
                videoCallback.onEvent(2, getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {

            YLog.d("AdMob   onRewardedVideoAdFailedToLoad: " + errorCode);
            if (null != reloadVideoCallback) {
                // The error code fills the numeric argument and both slots of the message text.
                reloadVideoCallback.onReloadFailed(6,errorCode, "异常码： " + errorCode + " 错误信息：" + errorCode,getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            if (null != videoCallback) {
                videoCallback.onEvent(5,getAdvertCode());
            }
        }
    };

    /**
     * Interstitial listener, mirroring the rewarded one: load outcomes go to reloadInterCallback
     * and display events go to intersititalCallback.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            if (null != intersititalCallback) {
                intersititalCallback.onEvent(0, getAdvertCode());
            }
        }

        @Override
        public void onAdFailedToLoad(int adErrorCode) {
            YLog.d("Advert, Admob Interstitial onAdFailedToLoad, adErrorCode = " + adErrorCode);
            if (null != reloadInterCallback) {
                reloadInterCallback.onReloadFailed(6,adErrorCode ,"异常码： "+adErrorCode+" 错误信息："+adErrorCode,getAdvertCode());
            }
        }

        @Override
        public void onAdOpened() {
            if (null != intersititalCallback) {
                intersititalCallback.onEvent(4, getAdvertCode());
            }
        }

        @Override
        public void onAdLeftApplication() {
            if (null != intersititalCallback) {
                intersititalCallback.onEvent(2, getAdvertCode());
            }
        }

        @Override
        public void onAdLoaded() {
            YLog.d("Advert, AdMob Interstitial onAdLoaded ... ");
            interIsLoded = true;
            if (null != reloadInterCallback) {
                reloadInterCallback.onReloadSuccess(getAdvertCode());
            }
        }
    };
    /**
     * Stored by setPrivacy and read only in onCreate; if it is absent there, requests carry no npa
     * extra.
     */
    private Yodo1Privacy privacy;


    @Override
    public String getAdvertCode() {
        return CHANNEL_CODE;
    }

    @Override
    public void validateAdsAdapter(Activity activity) {

    }

    @Override
    public void onCreateApplication(Application app) {
    }

    @Override
    public void onCreate(Activity activity) {

        // The SDK app ID comes from the first non-empty value among the banner, video and
        // interstitial appId keys; for example, an empty banner appId and a set video appId lead
        // to initialization with the video one.
        String appId = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_BannerAd, CHANNEL_CODE, KEY_AdMob_BANNER_APPID);
        if (TextUtils.isEmpty(appId)) {
            appId = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_VideoAd, CHANNEL_CODE, KEY_AdMob_VIDEO_APPID);
        }
        if (TextUtils.isEmpty(appId)) {
            appId = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_InterstitialAd, CHANNEL_CODE, KEY_AdMob_INTERSTITIAL_APPID);
        }
        // With no app ID at all the SDK is not initialized here, but the format objects below are
        // still built from their unit IDs.
        if (!TextUtils.isEmpty(appId)) {
            MobileAds.initialize(activity.getApplicationContext(), appId);
        }

        Bundle extras = new Bundle();
        // When the privacy object reports no user consent, the npa extra of the AdMob adapter asks
        // for non-personalized ads; with no privacy object set yet, the extras stay empty.
        if(null != privacy && !privacy.isHasUserConsent()){
            extras.putString("npa", "1");
        } 
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        adRequest = builder.build();

        // The video and interstitial objects are only created here, not loaded, and wait for the
        // reload methods; the banner starts loading immediately.
        initVideoAdMob(activity);
        iniIntertAdmob(activity);
        iniBannertAdmob(activity);
    }

    private void iniBannertAdmob(Activity activity) {

        BannerUnitId = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_BannerAd, CHANNEL_CODE, KEY_AdMob_BANNER_ID);
        if (TextUtils.isEmpty(BannerUnitId)) {
            YLog.e("AdMob  BannerUnitId  is null");
        } else {
            // The null check keeps a repeated onCreate from creating a second banner view while
            // one exists.
            if (null == mAdView) {
                mAdView = new AdView(activity);
                mAdView.setAdUnitId(BannerUnitId);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdListener(adBannerListener);
                mAdView.loadAd(adRequest);
            }
        }

    }

    /**
     * A missing unit ID leaves mInterstitialAd null, and later reload, show and loaded checks take
     * their empty-ID branches.
     */
    private void iniIntertAdmob(Activity activity) {
        InterUnitId = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_InterstitialAd, CHANNEL_CODE, KEY_AdMob_INTERSTITIAL_ID);
        if (TextUtils.isEmpty(InterUnitId)) {
            YLog.e("Admob  InterUnitId  is null");
        } else {
            YLog.d("Admob InterUnitId : " + InterUnitId);
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId(InterUnitId);
            mInterstitialAd.setAdListener(adListener);
        }


    }

    /**
     * Same pattern for rewarded video: an empty ID leaves mRewardedVideoAd null and no listener
     * set.
     */
    private void initVideoAdMob(Activity activity) {
        VideoUnitId = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_VideoAd, CHANNEL_CODE, KEY_AdMob_VIDEO_ID);
        if (TextUtils.isEmpty(VideoUnitId)) {
            YLog.e("AdMob VideoUnitId  is null");
        } else {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            mRewardedVideoAd.setRewardedVideoAdListener(listener);
        }

    }

    /**
     * Only the banner view and the rewarded ad receive lifecycle calls; the interstitial object
     * has no such hook here.
     */
    @Override
    public void onResume(Activity activity) {
        if (null != mAdView) {
            mAdView.resume();
        }
        if (null != mRewardedVideoAd) {
            mRewardedVideoAd.resume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (null != mAdView) {
            mAdView.pause();
        }
        if (null != mRewardedVideoAd) {
            mRewardedVideoAd.pause(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (null != mAdView) {
            mAdView.destroy();
        }
        if (null != mRewardedVideoAd) {
            mRewardedVideoAd.destroy(activity);
        }
    }


    /**
     * callback must be non-null because the not-loaded branch calls it directly; after a
     * successful show, later events arrive through listener using the stored callback.
     */
    @Override
    public void showVideoAdvert(Activity activity, Yodo1AdCallback callback) {
        this.videoCallback = callback;
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            callback.onAdError(2,"未成功预加载", getAdvertCode());
        }
        // Cleared after both outcomes, so videoAdvertIsLoaded reports false until the next
        // successful load.
        videoIsLoded = false;
    }

    @Override
    public void reloadVideoAdvert(Activity activity, Yodo1ReloadCallback reloadCallback) {
        reloadVideoCallback = reloadCallback;
        // An empty unit ID fails at once with code 5 and no SDK call; otherwise the result arrives
        // later through listener, using the callback stored above.
        if (TextUtils.isEmpty(VideoUnitId)) {
            reloadCallback.onReloadFailed(5,0,"",getAdvertCode());
            YLog.e("AdMob Video UnitId  is null");
            return;
        }
        YLog.d("Admob reloadVideoAdvert : " + VideoUnitId);
        if (null != mRewardedVideoAd) {
            mRewardedVideoAd.loadAd(VideoUnitId, adRequest);
        }
    }

    /**
     * Returns the listener-maintained flag rather than asking the SDK.
     */
    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        return videoIsLoded;
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, Yodo1ReloadCallback callback) {
        reloadInterCallback = callback;
        if (TextUtils.isEmpty(InterUnitId)) {
            YLog.e("Admob  APPID  is null");
            callback.onReloadFailed(5,0,"",getAdvertCode());
        } else {
            // A request is sent only when no ad is already loaded, so a call made while one is
            // loaded produces no new load callback.
            if (mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
                mInterstitialAd.loadAd(adRequest);
            }

        }

    }

    /**
     * A missing unit ID always reads as not loaded, regardless of the flag.
     */
    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        if (TextUtils.isEmpty(InterUnitId)) {
            YLog.e("Admob  APPID  is null");
            return false;
        } else {
            return interIsLoded;
        }

    }

    /**
     * Stores the callback before checking, so open, close and leave events from the SDK reach this
     * caller.
     */
    @Override
    public void showIntersititalAdvert(Activity activity, Yodo1AdCallback callback) {
        this.intersititalCallback = callback;

        if (TextUtils.isEmpty(InterUnitId)) {
            YLog.e("Admob  APPID  is null");
            callback.onAdError(2,"未成功预加载", getAdvertCode());
        } else {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                YLog.d("admob  展示成功 Key：  " + InterUnitId);
                mInterstitialAd.show();
            } else {
                callback.onAdError(2,"未成功预加载", getAdvertCode());
            }
            // The flag is cleared after any attempt with a configured unit, whether or not it
            // succeeded.
            interIsLoded = false;
        }

    }

    @Override
    public void showBanner(Activity activity, Yodo1AdCallback callback) {
        bannerCallback = callback;
        if (TextUtils.isEmpty(BannerUnitId)) {
            YLog.e("AdMob  UnitId  is null");
            callback.onAdError(0,"showBannerFailed", getAdvertCode());
        } else {
            // Readiness comes from isBannerLoaded; when it is true, the stored view is attached
            // with the current align and event 4 is sent right away rather than from the banner
            // listener.
            if (isBannerLoaded) {
                YLog.d("AdMob showBanner ");
                Yodo1BannerAlign.setYodo1BannerLayout(activity, mAdView, align);
                callback.onEvent(4, getAdvertCode());
            } else {
                YLog.d("AdMob showBanner  error");
                callback.onAdError(0,"onAdFailedToLoad", getAdvertCode());
            }
        }

    }


    /**
     * Destroys the view and drops it; since only onCreate creates a banner view, showBanner
     * reports an error afterwards until onCreate runs again.
     */
    @Override
    public void removeBanner(Activity activity) {
        isBannerLoaded = false;
        YLog.d("AdMob removeBanner ");
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    /**
     * Only detaches the view from the layout; the view is kept and isBannerLoaded stays true, so
     * showBanner can attach it again.
     */
    @Override
    public void hideBanner(Activity activity) {
        YLog.d("AdMob hideBanner ");
        if (mAdView != null) {
            Yodo1BannerAlign.removeYodo1BannerLayout(activity, mAdView);
        }

    }

    /**
     * Takes effect on the next showBanner; a banner already attached keeps its place.
     */
    @Override
    public void setBannerAlign(Activity activity, int align) {
        this.align = align;
        YLog.d("AdMob setBannerAlign");
    }

    @Override
    public boolean hasLoadBanner() {
        return isBannerLoaded;
    }

    /**
     * Must come before onCreate to affect requests, since adRequest is built there and not
     * rebuilt.
     */
    @Override
    public void setPrivacy(Yodo1Privacy privacy, Activity context) {
        this.privacy = privacy;
    }
}
