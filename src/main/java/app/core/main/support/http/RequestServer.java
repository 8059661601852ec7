package app.core.main.support.http;

import com.hjq.http.config.IRequestServer;

import app.support.AppConfig;

/** The server the HTTP layer sends its requests to. */
public class RequestServer implements IRequestServer {

    @Override
    public String getHost() {
        // Returns AppConfig's current value each time it is asked.
        return AppConfig.getBaseUrl();
    }
}
