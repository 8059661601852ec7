// Stand-in for HMS ML Kit's application holder (com.huawei.hms.mlsdk.common.MLApplication): the process's
// Application and its package as the app bundle.
package com.huawei.hms.mlsdk.common;

import android.content.Context;
import android.os.Bundle;

public class MLApplication {
    private static final MLApplication INSTANCE = new MLApplication();

    public static MLApplication getInstance() {
        return INSTANCE;
    }

    /**
     * The Application of this process (ActivityThread.currentApplication).
     */
    public Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("packageName", getAppContext().getPackageName());
        return bundle;
    }
}
