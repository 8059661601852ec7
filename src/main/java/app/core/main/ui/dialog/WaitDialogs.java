/*
 * Collects the cancelable flag and makes a new loading dialog on each create call. The caller must
 * still show it.
 */
package app.core.main.ui.dialog;

import android.content.Context;

import app.core.base.WaitDialog;

/** Builds the loading dialog. */
public final class WaitDialogs {

    public static final class Builder {

        private final Context context;
        /**
         * Defaults to true, so the back key closes the dialog unless the caller turns that off.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call makes a new dialog. Two calls give two separate dialogs that must each be
         * dismissed.
         */
        public WaitDialog create() {
            WaitDialog dialog = new WaitDialog(context);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
