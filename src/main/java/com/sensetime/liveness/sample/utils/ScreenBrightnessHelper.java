/*
 * Brightens an activity's window while bound and restores the earlier level on unbind. bind must
 * come first, since unbind reapplies the value bind saved.
 */
package com.sensetime.liveness.sample.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

public class ScreenBrightnessHelper {

    public Activity mActivity;

    public int mScreenBrightness;

    public static final int DEFAULT_BRIGHTNESS = 200;


    public ScreenBrightnessHelper() {
    }

    private int getScreenBrightness() {

        if (mActivity != null) {
            return Settings.System.getInt(mActivity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS,
                    125);
        } else {
            return 0;
        }
    }

    private void setScreenBrightness(int brightness) {

        if (mActivity != null) {

            Window window = mActivity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Window brightness is a 0–1 fraction, so the 0–255 scale is divided by 255: 200
            // becomes about 0.78.
            layoutParams.screenBrightness = brightness / 255f;
            window.setAttributes(layoutParams);
        }
    }

    public void bind(Activity activity) {
        mActivity = activity;
        mScreenBrightness = getScreenBrightness();
        setScreenBrightness(DEFAULT_BRIGHTNESS);
    }

    public void unbind() {
        // Restore happens before the activity is cleared; in the reverse order,
        // setScreenBrightness would see null and do nothing.
        setScreenBrightness(mScreenBrightness);
        mActivity = null;
    }

}
