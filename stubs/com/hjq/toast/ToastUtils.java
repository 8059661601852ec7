// Stand-in for the toast library's ToastUtils (com.hjq.toast, not on Maven Central): shows
// short toasts on the main thread unless the interceptor stops them.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.hjq.toast.style.BlackToastStyle;

public final class ToastUtils {

    private static Application application;
    private static BlackToastStyle style;
    private static ToastInterceptor interceptor;

    /** Sets the application and the style. */
    public static void init(Application app, BlackToastStyle toastStyle) {
        application = app;
        style = toastStyle;
    }

    /** Sets the interceptor. */
    public static void setInterceptor(ToastInterceptor toastInterceptor) {
        interceptor = toastInterceptor;
    }

    /** Shows a string resource. */
    public static void show(int id) {
        CharSequence text = application.getText(id);
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
            if (interceptor == null || !interceptor.intercept(toast, text)) {
                toast.show();
            }
        });
    }
}
