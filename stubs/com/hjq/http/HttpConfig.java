// Stand-in for the HTTP library's global configuration (com.hjq.http, not on Maven Central): the client, server, request handler and retry count that requests use.
package com.hjq.http;

import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestServer;

import okhttp3.OkHttpClient;

public final class HttpConfig {

    /** The configuration in force, set by install(). */
    public static HttpConfig config;

    public final OkHttpClient client;
    public boolean logEnabled;
    public IRequestServer server;
    public IRequestHandler handler;
    public int retryCount;

    private HttpConfig(OkHttpClient client) {
        this.client = client;
    }

    /** A configuration over this client. */
    public static HttpConfig with(OkHttpClient client) {
        return new HttpConfig(client);
    }

    public HttpConfig setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        return this;
    }

    public HttpConfig setServer(IRequestServer requestServer) {
        server = requestServer;
        return this;
    }

    public HttpConfig setHandler(IRequestHandler requestHandler) {
        handler = requestHandler;
        return this;
    }

    public HttpConfig setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    /** Puts this configuration in force. */
    public void install() {
        if (server == null) {
            throw new IllegalArgumentException("The request server cannot be empty");
        }
        config = this;
    }
}
