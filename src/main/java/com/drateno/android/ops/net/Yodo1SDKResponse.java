package com.drateno.android.ops.net;

/**
 * The text that the SDK's server answered; empty where it answered nothing.
 */
public class Yodo1SDKResponse {
    private final String responseString;

    public Yodo1SDKResponse(String responseString) {
        this.responseString = responseString == null ? "" : responseString;
    }

    public String getResponseString() {
        return responseString;
    }
}
