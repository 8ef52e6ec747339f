/*
 * Contract for an ad network adapter: application and activity lifecycle hooks, init, reload, a
 * loaded check and show for interstitial and video ads, and show for splash ads.
 */
package com.drateno.advert;

import android.app.Activity;
import android.app.Application;

/**
 * One ad network. Yodo1Advert finds it by name: com.drateno.advert.adapter.AdvertAdapter + the
 * channel code in lower case.
 */
public abstract class AdapterAdvertBase {

    public abstract String getAdvertCode();

    public abstract void onCreateApplication(Application application);

    public abstract void onCreate(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void initInterstitialAd(Activity activity);

    public abstract void reloadInterstitialAdvert(Activity activity, Yodo1ReloadCallback callback);

    public abstract boolean interstitialAdvertIsLoaded(Activity activity);

    public abstract void showIntersititalAdvert(Activity activity, Yodo1AdCallback callback);

    public abstract void initVideoAd(Activity activity);

    public abstract void reloadVideoAdvert(Activity activity, Yodo1ReloadCallback callback);

    public abstract boolean videoAdvertIsLoaded(Activity activity);

    public abstract void showVideoAdvert(Activity activity, Yodo1AdCallback callback);

    /**
     * Yodo1Advert.showSplash creates the adapter with newInstance, so a subclass needs a public
     * no-argument constructor. Of the events reported here, codes 4, 2 and 0 become show, click
     * and close.
     */
    public abstract void showSplashAdvert(Activity activity, Yodo1AdCallback callback);
}
