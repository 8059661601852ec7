package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Keeps the logger set through STLiveness.setLogger.
 */
public final class LogHolder {

    /**
     * One static logger for the process; the last one set replaces any before it.
     */
    public static OnLogsListener listener;

    public static void setListener(OnLogsListener logsListener) {
        listener = logsListener;
    }
}
