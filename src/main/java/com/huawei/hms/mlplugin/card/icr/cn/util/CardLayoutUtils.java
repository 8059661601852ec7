package com.huawei.hms.mlplugin.card.icr.cn.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Sizes of the screen and of the card frame drawn over the preview.
 */
public final class CardLayoutUtils {
    private CardLayoutUtils() {
    }

    /**
     * The screen size in pixels, width first, as the current orientation shows it.
     */
    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static Point getScreenSize(Context context) {
        // Same size as getDisplaySize, as are getWindowSize and getViewfinderSize.
        return getDisplaySize(context);
    }

    public static Point getWindowSize(Context context) {
        return getDisplaySize(context);
    }

    /**
     * The viewfinder covers the visible screen.
     */
    public static Point getViewfinderSize(Activity activity) {
        return getDisplaySize(activity);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dp2px(Context context, int dp) {
        // Rounds to the nearest pixel. For example, 10 dp at density 2.75 is 27.5 + 0.5, which
        // gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, int dip) {
        return dp2px(context, dip);
    }

    public static Rect createCenteredRect(Point center, int width, int height) {
        // Integer halves put an odd extra pixel on the right and bottom. For example, centre 540
        // and width 101 give 490 to 591.
        int left = center.x - width / 2;
        int top = center.y - height / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * The card frame centred in the given size: height over width is the ratio, three quarters of the
     * height high unless that is wider than four fifths of the width.
     */
    public static Rect computeFrameRect(Point size, float ratio) {
        // For example, 1080x1920 with ratio 0.63084 gives height 1440 and width 2282. That is over
        // 864, so the frame becomes 864x545 at (108, 688). 1920x1080 keeps 1284x810.
        int height = size.y * 3 / 4;
        int width = (int) (height / ratio);
        if (width > size.x * 4 / 5) {
            width = size.x * 4 / 5;
            height = (int) (width * ratio);
        }
        return createCenteredRect(new Point(size.x / 2, size.y / 2), width, height);
    }
}
