// Stand-in for HMS ML Kit's log helper (com.huawei.hms.ml.common.utils.SmartLog): writes to android.util.Log.
package com.huawei.hms.ml.common.utils;

import android.util.Log;

public final class SmartLog {
    private SmartLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
