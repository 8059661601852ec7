package com.sensetime.liveness.sample.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * init must run before show. show may be called from any thread because it posts to the main
 * looper.
 */
public class Toaster {

    public static Handler mMainHandler;
    public static Toast mToast;
    public static Context mContext;

    public static void init(Context context) {
        mMainHandler = new Handler(context.getMainLooper());
        // Keeps the application context, so later toasts do not hold on to the Context passed to
        // init.
        mContext = context.getApplicationContext();
        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    public static void show(final String message) {

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {

                // A text toast has no view on API 30+, so a new text toast replaces the old one.
                mToast.cancel();
                mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }
}
