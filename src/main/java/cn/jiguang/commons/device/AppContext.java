package cn.jiguang.commons.device;

import android.content.Context;

/** The application context the collection reads from; set when the push library starts. */
public final class AppContext {

    private static volatile Context context;

    public static void setContext(Context value) {
        // Keeps the application context rather than the one passed, so no activity is held. Null
        // clears it.
        context = value == null ? null : value.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
