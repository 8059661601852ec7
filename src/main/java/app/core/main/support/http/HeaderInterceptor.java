/*
 * Runs for each outgoing request. It reads the saved token from the shared key-value store, and
 * when one exists, returns a copy of the request with that token set as a header.
 */
package app.core.main.support.http;

import android.app.Application;

import com.hjq.http.config.IRequestHandler;

import okhttp3.Request;

import app.core.prefs.AppPrefs;

/** Adds the signed-in user's token to each request of the HTTP layer. */
public class HeaderInterceptor implements IRequestHandler {

    public final Application application;

    public HeaderInterceptor(Application application) {
        this.application = application;
    }

    @Override
    public Request requestStart(Request request) {
        // A missing key gives the default "", so the user is treated as signed out and the request
        // goes out unchanged.
        String token = AppPrefs.getInstance().getPrefs().getString("worktoken", "");
        if (token.isEmpty()) {
            return request;
        }
        // header() replaces any "token" header already present instead of adding a second one.
        return request.newBuilder().header("token", token).build();
    }
}
