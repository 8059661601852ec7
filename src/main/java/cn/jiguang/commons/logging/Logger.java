package cn.jiguang.commons.logging;

import android.util.Log;

/**
 * The collection code's log, over android.util.Log. Debug lines are written only while the
 * "JIGUANG" tag is loggable at DEBUG; refresh() reads that setting again.
 */
public final class Logger {

    private static final String TAG = "JIGUANG";

    /**
     * Read once when the class loads. A later change to the log level needs refresh() to take
     * effect.
     */
    private static volatile boolean debugEnabled = Log.isLoggable(TAG, Log.DEBUG);

    private Logger() {
    }

    public static void refresh() {
        debugEnabled = Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            // Every line uses the JIGUANG tag. The caller's tag goes into the text in brackets.
            Log.d(TAG, "[" + tag + "] " + msg);
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.d(TAG, "[" + tag + "] " + msg, tr);
        }
    }

    /**
     * Warnings and errors are always written, whatever the debug setting.
     */
    public static void warn(String tag, String msg) {
        Log.w(TAG, "[" + tag + "] " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, "[" + tag + "] " + msg);
    }
}
