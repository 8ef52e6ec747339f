/*
 * Runs a single blocking NoHttp request on a new thread and posts the outcome to a main-looper
 * Handler, so listeners always run on the main thread. Callers such as Yodo1OpsUserCenter.request
 * then read the body through getResponseObject.
 */
package com.drateno.android.ops.net;

import android.os.Handler;
import android.os.Looper;

import com.drateno.nohttp.NoHttp;
import com.drateno.nohttp.rest.Request;
import com.drateno.nohttp.rest.Response;
import com.drateno.sdk.kit.YLog;

/**
 * Sends requests to the SDK's server off the main thread and answers on it.
 */
public class Yodo1HttpManage {
    private static final Yodo1HttpManage instance = new Yodo1HttpManage();

    public static Yodo1HttpManage getInstance() {
        return instance;
    }

    /**
     * @param what      handed back to the listener
     * @param showLog   logs the answer
     */
    public void connect(final int what, final Request<String> request, final HttpListener<String> listener, final boolean showLog) {
        // Each call starts its own thread, with no pool or queue, so concurrent requests run in
        // parallel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response<String> response = NoHttp.startRequestSync(request);
                if (showLog) {
                    YLog.d("Yodo1HttpManage, " + response);
                }
                // The listener runs only after the main looper processes this post. Under
                // Robolectric, the test has to idle the main looper for it to run.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // isSucceed decides which listener method runs.
                        if (response.isSucceed()) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                    }
                });
            }
        }).start();
    }

    public Yodo1SDKResponse getResponseObject(int what, Response<String> response) {
        // what is not used here. A null body becomes "" inside Yodo1SDKResponse.
        return new Yodo1SDKResponse(response.get());
    }
}
