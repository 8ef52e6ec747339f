/*
 * The splash outcome that Yodo1Advert.showSplash maps from an adapter's events and errors.
 */
package com.drateno.advert.callback;

import com.drateno.advert.entity.AdErrorCode;

public interface SplashCallback {
    void onSplashShow();

    void onSplashClicked();

    void onSplashClosed();

    void onSplashShowFailed(AdErrorCode adErrorCode);
}
