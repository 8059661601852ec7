package app.core.main.action;

import android.content.Context;
import android.widget.Toast;

/** Shows a short toast of a string resource, a text or any object's string form. */
public final class MessageHelper {

    public static void toast(Context context, int resId) {
        toast(context, context.getString(resId));
    }

    /**
     * A String argument picks this overload over the Object one.
     */
    public static void toast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, Object object) {
        // A null object is shown as the text "null".
        toast(context, String.valueOf(object));
    }
}
