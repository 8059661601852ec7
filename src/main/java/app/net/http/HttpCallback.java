/*
 * Reports a request's outcome: error message with code, or the response body.
 */
package app.net.http;

public interface HttpCallback {

    void onError(String message, int code);

    void onSuccess(String result);
}
