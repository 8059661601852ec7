package com.huawei.hms.mlplugin.card.bcr.common;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen sizes for the preview layout.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /**
     * The whole screen, system bars included.
     */
    public static Point getRealScreenSize(Context context) {
        // getRealSize includes the system bars. It follows the current rotation, so width and
        // height swap in landscape.
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * The part of the screen the app may use.
     */
    public static Point getScreenSize(Context context) {
        // Bars and decor are excluded. This also follows the current rotation.
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Read from the current configuration, so the answer changes after rotation.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
