/*
 * A two-way result for server calls; msg carries either the answer or the error text.
 */
package com.drateno.android.ops.utils;

public interface Yodo1OpsCallback {
    enum ResultCode {
        Success, Failed
    }

    void onResult(ResultCode resultCode, String msg);
}
