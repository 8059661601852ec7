// Stand-in for the HTTP library's request methods (com.hjq.http, not on Maven Central).
package com.hjq.http.model;

public enum HttpMethod {
    GET, POST
}
