// Stand-in for the HTTP library's global configuration (obfuscated name; com.hjq.http is not on
// Maven Central): the client, server, request handler and retry count that requests use.
package d.h.c;

import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestServer;

import okhttp3.OkHttpClient;

public final class b_2 {

    /** The configuration in force, set by k(). */
    public static b_2 config;

    public final OkHttpClient client;
    public boolean logEnabled;
    public IRequestServer server;
    public IRequestHandler handler;
    public int retryCount;

    private b_2(OkHttpClient client) {
        this.client = client;
    }

    /** A configuration over this client. */
    public static b_2 b(OkHttpClient client) {
        return new b_2(client);
    }

    public b_2 a(boolean enabled) {
        logEnabled = enabled;
        return this;
    }

    public b_2 a(IRequestServer requestServer) {
        server = requestServer;
        return this;
    }

    public b_2 a(IRequestHandler requestHandler) {
        handler = requestHandler;
        return this;
    }

    public b_2 a(int count) {
        retryCount = count;
        return this;
    }

    /** Puts this configuration in force. */
    public void k() {
        if (server == null) {
            throw new IllegalArgumentException("The request server cannot be empty");
        }
        config = this;
    }
}
