// Stand-in for the JPush SDK (cn.jpush, not on Maven Central). It reaches no push server: init
// gives the device a registration id of its own, kept in the app's storage, and starts the
// library's device-data collection (cn.jiguang.commons), as the SDK does.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import cn.jiguang.commons.device.AppContext;
import cn.jiguang.commons.scheduler.DataCollectionScheduler;

public class JPushInterface {

    public static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        if (!prefs.contains("registration_id")) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).commit();
        }
        AppContext.setContext(context);
        DataCollectionScheduler.getInstance().start();
    }

    /** The id given at init, or "" before it. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("registration_id", "");
    }
}
