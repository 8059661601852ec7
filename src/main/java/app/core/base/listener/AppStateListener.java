package app.core.base.listener;

import android.app.Activity;

/** Told when the whole app goes to the background and when it comes back. */
public interface AppStateListener {

    /**
     * Both calls receive the activity involved in the switch.
     */
    void onAppForeground(Activity activity);

    void onAppBackground(Activity activity);
}
