// Stand-in for the toast library's ToastUtils (obfuscated name, not on Maven Central): shows
// short toasts on the main thread unless the interceptor stops them.
package d.h.e;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class m_2 {

    private static Application application;
    private static d.h.e.o.c_2 style;
    private static c_2 interceptor;

    /** Sets the application and the style. */
    public static void a(Application app, d.h.e.o.c_2 toastStyle) {
        application = app;
        style = toastStyle;
    }

    /** Sets the interceptor. */
    public static void a(c_2 toastInterceptor) {
        interceptor = toastInterceptor;
    }

    /** Shows a string resource. */
    public static void b(int id) {
        CharSequence text = application.getText(id);
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
            if (interceptor == null || !interceptor.a(toast, text)) {
                toast.show();
            }
        });
    }
}
