// Stand-in for the HTTP library's request listener (com.hjq.http, not on Maven Central).
package com.hjq.http.listener;

import okhttp3.Call;

public interface HttpListener<T> {

    /** The request starts. */
    void onHttpStart(Call call);

    /** The request succeeded. */
    void onHttpSuccess(T result);

    /** The request failed. */
    void onHttpFail(Exception e);

    /** The request ended. */
    void onHttpEnd(Call call);
}
