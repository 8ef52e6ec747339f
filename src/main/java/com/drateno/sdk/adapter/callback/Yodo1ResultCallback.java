/*
 * A server call's answer: Success or Failed, with a message.
 */
package com.drateno.sdk.adapter.callback;

public interface Yodo1ResultCallback {
    enum ResultCode {
        Success, Failed
    }

    void onResult(ResultCode resultCode, String msg);
}
