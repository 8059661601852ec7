package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Receives the engine's log lines (android.util.Log priorities).
 */
public interface OnLogsListener {

    /**
     * priority matches android.util.Log constants such as Log.DEBUG.
     */
    void onLogs(int priority, String msg);
}
