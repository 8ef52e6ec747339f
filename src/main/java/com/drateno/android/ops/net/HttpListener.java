package com.drateno.android.ops.net;

import com.drateno.nohttp.rest.Response;

/**
 * A request's answer, on the main thread.
 */
public interface HttpListener<T> {
    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);
}
