/*
 * Asks the system for its running services and looks for one whose class name matches the given
 * class.
 */
package base.lib.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;

import com.dorvotro.base.app.BaseAppApplication;

/** Tells whether a service of this app is running. */
public final class ServiceUtils {

    public static boolean isServiceRunning(Class<? extends Service> serviceClass) {
        ActivityManager manager = (ActivityManager) BaseAppApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, with no limit on the list.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares the fully qualified class names, so only the exact class counts as a match.
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
