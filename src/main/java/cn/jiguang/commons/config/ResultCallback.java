package cn.jiguang.commons.config;

/** Receives a result once it is ready. */
public interface ResultCallback<T> {

    /**
     * May run on the caller's thread. ConfigManager calls it before returning.
     */
    void onResult(T result);
}
