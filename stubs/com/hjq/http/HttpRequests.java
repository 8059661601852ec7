// Stand-in for the HTTP library's entry point (com.hjq.http, not on Maven Central): a download request that fetches a URL into a file with OkHttp.
package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.DownloadRequest;

public final class HttpRequests {

    /** A download tied to this screen. */
    public static DownloadRequest download(LifecycleOwner owner) {
        return new DownloadRequest(owner);
    }
}
