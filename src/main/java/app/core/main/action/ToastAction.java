package app.core.main.action;

import androidx.annotation.StringRes;

/** Screens that show short messages. */
public interface ToastAction {

    /**
     * The value must be a string resource id.
     */
    void toast(@StringRes int resId);

    void toast(CharSequence text);

    void toast(Object object);
}
