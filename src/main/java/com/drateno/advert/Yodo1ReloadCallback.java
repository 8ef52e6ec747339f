/*
 * An adapter's reload outcome, with the network's codes on failure.
 */
package com.drateno.advert;

public interface Yodo1ReloadCallback {
    void onReloadSuccess(String advertCode);

    void onReloadFailed(int errorCode, int sdkCode, String sdkMsg, String advertCode);
}
