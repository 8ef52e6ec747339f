package com.drateno.android.sdk.callback;

/**
 * The player's answer to the privacy terms.
 */
public interface Yodo1LicenseCallback {
    void onResult(boolean accepted);
}
