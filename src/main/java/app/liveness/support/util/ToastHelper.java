/*
 * Keeps one toast and replaces it for each new message. After release it shows nothing.
 */
package app.liveness.support.util;

import android.app.Activity;
import android.widget.Toast;

/** Shows the face check screen's messages as toasts, one at a time. */
public class ToastHelper {

    private Activity activity;
    private Toast toast;

    public ToastHelper(Activity activity) {
        this.activity = activity;
    }

    public void showMessage(String message) {
        if (activity == null) {
            return;
        }
        // Cancelling the previous toast makes a new message replace it at once instead of waiting
        // in line behind it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void release() {
        if (toast != null) {
            toast.cancel();
        }
        toast = null;
        // Dropping the activity makes every later showMessage return at the null check.
        activity = null;
    }
}
