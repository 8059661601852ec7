/*
 * Shows short toasts from any thread by posting to the UI thread through the application class,
 * which also supplies the context.
 */
package common.helper.toast;

import android.widget.Toast;

import com.dorvotro.base.app.BaseAppApplication;

/** Short toasts from any thread. */
public final class Toaster {

    /**
     * The string is resolved on the calling thread, before the post.
     */
    public static void show(int resId) {
        showText(BaseAppApplication.getContext().getString(resId));
    }

    public static void showText(String text) {
        BaseAppApplication.runOnUiThread(() ->
                Toast.makeText(BaseAppApplication.getContext(), text, Toast.LENGTH_SHORT).show());
    }
}
