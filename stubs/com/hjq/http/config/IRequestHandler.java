// Stand-in for the HTTP library's request handler (com.hjq.http, not on Maven Central).
package com.hjq.http.config;

import okhttp3.Request;

public interface IRequestHandler {

    /** The request as it is to be sent. */
    Request requestStart(Request request);
}
