/*
 * Holds an immutable ad error built by Yodo1Advert for splash failures. Its values are exposed
 * only through toString.
 */
package com.drateno.advert.entity;

/**
 * An ad network's error: its code, message and channel.
 */
public class AdErrorCode {
    private final int errorCode;
    private final String errorMsg;
    private final String advertCode;

    public AdErrorCode(int errorCode, String errorMsg, String advertCode) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.advertCode = advertCode;
    }

    @Override
    public String toString() {
        // For example, code 5 on an empty channel prints AdErrorCode{, code=5, msg=no splash
        // channel}.
        return "AdErrorCode{" + advertCode + ", code=" + errorCode + ", msg=" + errorMsg + "}";
    }
}
