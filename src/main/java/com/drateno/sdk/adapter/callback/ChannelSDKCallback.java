package com.drateno.sdk.adapter.callback;

/**
 * A channel call's answer: result 1 for success, 0 for failure, with an error code and data.
 */
public interface ChannelSDKCallback {
    void onResult(int resultCode, int errorCode, String data);
}
