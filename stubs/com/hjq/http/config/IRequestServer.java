// Stand-in for the HTTP library's server setting (com.hjq.http, not on Maven Central).
package com.hjq.http.config;

public interface IRequestServer {

    /** Base address of the requests. */
    String getHost();
}
