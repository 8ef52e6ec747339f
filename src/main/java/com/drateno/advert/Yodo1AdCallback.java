package com.drateno.advert;

/**
 * An ad's events (4 shown, 2 clicked, 5 video completed, 0 closed) and errors, from an adapter.
 */
public interface Yodo1AdCallback {
    void onEvent(int eventCode, String advertCode);

    void onAdError(int errorCode, String errorMsg, String advertCode);
}
