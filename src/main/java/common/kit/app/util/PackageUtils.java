/*
 * Reports whether a package with a fixed name is installed, by asking the package manager for its
 * info and treating NameNotFoundException as absent.
 */
package common.kit.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether other apps are installed. */
public final class PackageUtils {

    public static boolean isWeChatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
