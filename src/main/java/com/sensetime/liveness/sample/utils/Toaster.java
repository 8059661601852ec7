package com.sensetime.liveness.sample.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

public class Toaster {

    public static Handler mMainHandler;
    public static Toast mToast;

    public static void init(Context context) {
        mMainHandler = new Handler(context.getMainLooper());
        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    public static void show(final String message) {

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {

                View toastView = mToast.getView();
                mToast.cancel();
                mToast = new Toast(toastView.getContext());
                mToast.setView(toastView);
                mToast.setDuration(Toast.LENGTH_SHORT);
                mToast.setText(message);
                mToast.show();
            }
        });
    }
}
