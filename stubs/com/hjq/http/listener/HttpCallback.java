// Stand-in for the HTTP library's callback (com.hjq.http, not on Maven Central):
// hands each step of a request on to its listener.
package com.hjq.http.listener;

import okhttp3.Call;

public class HttpCallback<T> implements HttpListener<T> {

    public final HttpListener listener;

    public HttpCallback(HttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onHttpStart(Call call) {
        listener.onHttpStart(call);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onHttpSuccess(T result) {
        listener.onHttpSuccess(result);
    }

    @Override
    public void onHttpFail(Exception e) {
        listener.onHttpFail(e);
    }

    @Override
    public void onHttpEnd(Call call) {
        listener.onHttpEnd(call);
    }
}
