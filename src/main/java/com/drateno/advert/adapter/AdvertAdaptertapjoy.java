/*
 * Adapts the Tapjoy SDK to the AdapterAdvertBase contract for rewarded video and interstitial ads.
 * onCreate reads the app key and two placement names from online config and connects the SDK, and
 * each reload method builds a new placement and requests content for it. The Tapjoy listeners then
 * report through the most recently stored reload callback (load outcome) and show callback
 * (dismiss, click, show and video-complete events). A show call only displays content if an
 * earlier reload left a placement whose content is ready, so reload must come before show.
 */
package com.drateno.advert.adapter;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyLog;
import com.drateno.advert.AdapterAdvertBase;
import com.drateno.advert.Yodo1AdCallback;
import com.drateno.advert.Yodo1ReloadCallback;
import com.drateno.advert.onlineconfig.Yodo1OnlineConfigAgent;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1Privacy;

import java.util.Hashtable;

public class AdvertAdaptertapjoy extends AdapterAdvertBase {
    public static final String CHANNEL_CODE = "Tapjoy";

    public static final String KEY_APPKEY = "ad_tapjoy_appkey";
    public static final String KEY_PLACEMENT_VIDEO = "ad_tapjoy_placement_video";
    public static final String KEY_PLACEMENT_INTERSTITIAL = "ad_tapjoy_placement_interstitial";
    /**
     * Static, so the config values read in onCreate are shared by every instance of this adapter,
     * and a later onCreate overwrites them.
     */
    public static String appkey = "";
    public static String placementVideo = "";
    public static String placementInterstitial = "";
    /**
     * Each reload replaces these placements; show and the isLoaded checks always use the one from
     * the latest reload.
     */
    private TJPlacement directVideoPlayPlacement;
    private TJPlacement directInterPlayPlacement;
    /**
     * Set by the show methods and read by the listeners, so events go to whichever callback was
     * passed to the most recent show call.
     */
    private Yodo1AdCallback videoCallback;
    private Yodo1AdCallback intersititalCallback;

    /**
     * Set on every reload, before any check, so a late SDK response from an earlier request
     * reports to the newest reload callback.
     */
    private Yodo1ReloadCallback reloadVideoCallback;
    private Yodo1ReloadCallback reloadInterCallback;


    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreate(Activity activity) {
        // The placement names are read even when the app key turns out to be empty, so the reload
        // methods get past their empty-placement check and then fail on the connection check
        // instead.
        appkey = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_VideoAd, CHANNEL_CODE,
                KEY_APPKEY);
        placementVideo = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_VideoAd, CHANNEL_CODE,
                KEY_PLACEMENT_VIDEO);
        placementInterstitial = Yodo1OnlineConfigAgent.getKeyConfigParam(Yodo1OnlineConfigAgent.AdvertType.Platform_InterstitialAd, CHANNEL_CODE,
                KEY_PLACEMENT_INTERSTITIAL);
        // With no appkey the SDK is never connected. Later reloads then find Tapjoy.isConnected()
        // false and report a failure.
        if (TextUtils.isEmpty(appkey)) {
            return;
        }
        // Logging is turned off both through the connect option and through the two debug switches
        // below.
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");
        Tapjoy.setDebugEnabled(false);
        TapjoyLog.setDebugEnabled(false);
        YLog.i("AdvertCoreTapjoy, init ...");
        // Tapjoy is given the activity before connect; setPrivacy also passes it again.
        Tapjoy.setActivity(activity);

        // The connect result is only logged, so the reload methods find out whether it succeeded
        // through Tapjoy.isConnected() at reload time.
        Tapjoy.connect(activity.getApplicationContext(), appkey, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                YLog.i("Tapjoy  connectSuccess");
            }

            @Override
            public void onConnectFailure() {
                YLog.i("Tapjoy  onConnectFail");
            }
        });
    }

    @Override
    public String getAdvertCode() {
        return CHANNEL_CODE;
    }

    @Override
    public void onResume(Activity activity) {
        // Activity resume and pause are passed to Tapjoy as activity start and stop.
        Tapjoy.onActivityStart(activity);

    }

    @Override
    public void onPause(Activity activity) {
        Tapjoy.onActivityStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void reloadVideoAdvert(Activity activity, Yodo1ReloadCallback reloadCallback) {
        reloadVideoCallback = reloadCallback;
        if (TextUtils.isEmpty(placementVideo)) {
            YLog.e("AdvertAdapterTapjoy, placementVideo is null");
            // Failure code 5 here means no placement name is configured; the code 0 failure below
            // means the SDK is not connected.
            reloadCallback.onReloadFailed(5, 0, "", getAdvertCode());
        } else {
            try {
                if (Tapjoy.isConnected()) {
                    YLog.i("AdvertAdapterTapjoy, video onConnectSuccess");
                    // The placement gets the shared videoListener for load and show events plus a
                    // separate video listener that reports completion.
                    directVideoPlayPlacement = Tapjoy.getPlacement(placementVideo, videoListener);
                    directVideoPlayPlacement.setVideoListener(tjPlacementVideoListener);
                    directVideoPlayPlacement.requestContent();
                } else {
                    YLog.d("Tapjoy SDK must finish connecting before requesting content.");
                    reloadCallback.onReloadFailed(0, 0, "uninitialized", getAdvertCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps Tapjoy placement events to the adapter's numeric events: dismiss 0, click 2, show 4,
     * while ready and failure go to the reload callback.
     */
    private TJPlacementListener videoListener = new TJPlacementListener() {
        @Override
        public void onContentDismiss(TJPlacement placement) {

            YLog.i("Tapjoy  onContentDismiss");
            if (videoCallback != null) {
                videoCallback.onEvent(0, getAdvertCode());
            }
        }

        @Override
        public void onContentReady(TJPlacement placement) {

            YLog.i("Tapjoy  onContentReady");
            if (reloadVideoCallback != null) {
                reloadVideoCallback.onReloadSuccess(getAdvertCode());
            }
        }

        @Override
        public void onClick(TJPlacement placement) {
            if (videoCallback != null) {
                videoCallback.onEvent(2, getAdvertCode());
            }
        }

        @Override
        public void onContentShow(TJPlacement placement) {

            YLog.i("Tapjoy  onContentShow");
            if (videoCallback != null) {
                videoCallback.onEvent(4, getAdvertCode());
            }
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {

            YLog.i("Tapjoy  onPurchaseRequest");
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {

            YLog.i("Tapjoy  onRequestFailure");
            if (reloadVideoCallback != null) {
                // Video load failures report code 6 with the SDK error code, while the
                // interstitial listener reports code 5 for the same case.
                reloadVideoCallback.onReloadFailed(6, error.code, "异常码： " + placement + " 错误信息：" + error.message, getAdvertCode());
            }
        }

        @Override
        public void onRequestSuccess(TJPlacement placement) {
            YLog.i("Tapjoy  onRequestSuccess");
        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {

            YLog.i("Tapjoy  onRewardRequest");
        }
    };

    /**
     * Tapjoy视频
     */
    private TJPlacementVideoListener tjPlacementVideoListener = new TJPlacementVideoListener() {
        @Override
        public void onVideoComplete(TJPlacement tjPlacement) {
            if (videoCallback != null) {
                // Completion of the video is reported as event 5, separate from the show and
                // dismiss events of the placement listener.
                videoCallback.onEvent(5, getAdvertCode());//奖励
            }
        }

        @Override
        public void onVideoError(TJPlacement tjPlacement, String s) {

        }

        @Override
        public void onVideoStart(TJPlacement tjPlacement) {

        }
    };

    @Override
    public void showVideoAdvert(Activity activity, final Yodo1AdCallback callback) {
        videoCallback = callback;
        // The ready check and showContent run on the UI thread; when show is called from a
        // background thread this happens after the method has already returned.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A null placement means no reload has run yet or the last one failed before
                // getPlacement; in either case the caller gets onAdError code 2.
                if (directVideoPlayPlacement != null && directVideoPlayPlacement.isContentReady()) {
                    directVideoPlayPlacement.showContent();
                } else {
                    callback.onAdError(2, "未成功预加载", CHANNEL_CODE);
                }
            }
        });
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        // Reports loaded only after onContentReady would have fired for the current placement; a
        // reload that is still pending counts as not loaded.
        if (directVideoPlayPlacement != null && directVideoPlayPlacement.isContentReady()) {
            return true;
        }
        return false;
    }

    @Override
    public void setPrivacy(Yodo1Privacy privacy, Activity activity) {
        // Tapjoy takes consent as a string, so the boolean is mapped to "1" for consent and "0"
        // otherwise.
        Tapjoy.setUserConsent((privacy.isHasUserConsent() ? "1" : "0"));
        Tapjoy.belowConsentAge(privacy.isAgeRestrictedUser());
        Tapjoy.setActivity(activity);

    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, Yodo1ReloadCallback reloadCallback) {
        // Mirrors the video reload, but the interstitial placement gets no video listener, so it
        // produces no completion event.
        reloadInterCallback = reloadCallback;
        if (TextUtils.isEmpty(placementInterstitial)) {
            YLog.e("AdvertAdapterTapjoy, placementInterstitial is null");
            reloadInterCallback.onReloadFailed(5, 0, "", getAdvertCode());
        } else {
            try {
                if (Tapjoy.isConnected()) {
                    directInterPlayPlacement = Tapjoy.getPlacement(placementInterstitial, interstitialListener);
                    directInterPlayPlacement.requestContent();
                } else {
                    YLog.i("Tapjoy SDK must finish connecting before requesting content.");
                    reloadInterCallback.onReloadFailed(0, 0, "uninitialized", getAdvertCode());
                }
            } catch (Exception e) {
                YLog.i("Tapjoy SDK Exception .");
            }
        }
    }

    /**
     * Uses the same event codes as the video listener, except that a request failure reports code
     * 5 to the interstitial reload callback.
     */
    private TJPlacementListener interstitialListener = new TJPlacementListener() {
        @Override
        public void onContentDismiss(TJPlacement placement) {

            YLog.i("Tapjoy  onContentDismiss");
            if (intersititalCallback != null) {
                intersititalCallback.onEvent(0, CHANNEL_CODE);
            }
        }

        @Override
        public void onClick(TJPlacement placement) {
            if (intersititalCallback != null) {
                intersititalCallback.onEvent(2, getAdvertCode());
            }
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            YLog.i("Tapjoy  onContentReady");
            if (reloadInterCallback != null) {
                reloadInterCallback.onReloadSuccess(getAdvertCode());
            }
        }

        @Override
        public void onContentShow(TJPlacement placement) {

            YLog.i("Tapjoy  onContentShow");
            if (intersititalCallback != null) {
                intersititalCallback.onEvent(4, CHANNEL_CODE);
            }
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {

            YLog.i("Tapjoy  onPurchaseRequest");
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {

            YLog.i("Tapjoy  onRequestFailure ");
            if (reloadInterCallback != null) {
                // Builds the failure message from the placement's string form and the SDK error
                // message, together with the numeric SDK error code.
                reloadInterCallback.onReloadFailed(5, error.code, "异常码： " + placement + " 错误信息：" + error.message, getAdvertCode());
            }
        }

        @Override
        public void onRequestSuccess(TJPlacement placement) {

            YLog.i("Tapjoy  onRequestSuccess");
        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {

            YLog.i("Tapjoy  onRewardRequest");
        }
    };

    @Override
    public void showIntersititalAdvert(Activity activity, final Yodo1AdCallback callback) {
        intersititalCallback = callback;
        try {
            // Activity.runOnUiThread runs the task at once when already on the UI thread, so the
            // catch below can see exceptions thrown by the ready check or showContent only in that
            // case; otherwise it sees only exceptions from posting the task.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (directInterPlayPlacement != null && directInterPlayPlacement.isContentReady()) {
                        directInterPlayPlacement.showContent();
                    } else {
                        callback.onAdError(2, "未成功预加载", CHANNEL_CODE);
                    }
                }
            });
        } catch (Exception e) {
            callback.onAdError(2, "Exception", CHANNEL_CODE);
        }
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        // Same readiness rule as videoAdvertIsLoaded, applied to the placement from the latest
        // interstitial reload.
        if (directInterPlayPlacement != null && directInterPlayPlacement.isContentReady()) {
            return true;
        }
        return false;
    }
}
