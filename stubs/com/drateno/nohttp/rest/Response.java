/*
 * Stand-in for the vendored NoHttp client: a small replacement over HttpURLConnection.
 */
package com.drateno.nohttp.rest;

public class Response<T> {
    private final Request<T> request;
    private final int responseCode;
    private final T result;
    private final Exception exception;

    public Response(Request<T> request, int responseCode, T result, Exception exception) {
        this.request = request;
        this.responseCode = responseCode;
        this.result = result;
        this.exception = exception;
    }

    public boolean isSucceed() {
        return exception == null && responseCode >= 200 && responseCode < 300;
    }

    public T get() {
        return result;
    }

    @Override
    public String toString() {
        return request.url() + " -> " + (exception != null ? exception.toString() : responseCode + " " + result);
    }
}
