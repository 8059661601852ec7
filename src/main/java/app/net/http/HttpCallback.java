package app.net.http;

public interface HttpCallback {

    void onError(String str, int i);

    void onSuccess(String str);
}
