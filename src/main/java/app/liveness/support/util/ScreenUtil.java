package app.liveness.support.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Screen size of the face check screen, read once when it opens. */
public class ScreenUtil {

    public static int mWidth;
    public static int mHeight;

    /**
     * Both stay 0 until this runs. CameraHelper sizes its view from mWidth.
     */
    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
    }
}
