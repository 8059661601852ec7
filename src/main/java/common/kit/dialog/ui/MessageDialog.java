/*
 * Builds a message dialog on top of AppDialog.Builder. The constructor adds a title, a message and
 * a row of cancel and confirm text buttons to the dialog's panel. The setters fill these views in
 * and return the builder, so calls can be chained. Either button dismisses the dialog before it
 * tells the listener, if one is set.
 */
package common.kit.dialog.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.kit.dialog.AppDialog;

/** A dialog with a title, a message, a confirm and an optional cancel button. */
public final class MessageDialog {

    /**
     * Callbacks for the two buttons. onCancel has an empty default, so a caller only has to handle
     * confirm.
     */
    public interface OnListener {

        void onConfirm(AppDialog dialog);

        default void onCancel(AppDialog dialog) {
        }
    }

    public static final class Builder extends AppDialog.Builder {

        public final TextView titleView;
        public final TextView messageView;
        public final TextView cancelView;
        public final TextView confirmView;
        /**
         * Read when a button is clicked, not when the handlers are made, so setListener may be
         * called at any time before the click. While it is null, clicks only dismiss.
         */
        private OnListener listener;

        public Builder(Activity activity) {
            super(activity);
            titleView = dialog.addText(dialog.panel, 18);
            messageView = dialog.addText(dialog.panel, 15);
            // A LinearLayout is horizontal by default, so the cancel view, added first, sits to
            // the left of confirm.
            LinearLayout buttons = new LinearLayout(activity);
            dialog.panel.addView(buttons);
            cancelView = dialog.addText(buttons, 16);
            confirmView = dialog.addText(buttons, 16);
            confirmView.setTextColor(0xFF2E7CF6);
            cancelView.setOnClickListener(v -> {
                // The dialog is dismissed before the callback runs, so the listener always
                // receives an already dismissed dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            });
            confirmView.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm(dialog);
                }
            });
        }

        public Builder setTitle(CharSequence title) {
            titleView.setText(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            messageView.setText(message);
            return this;
        }

        public Builder setConfirm(CharSequence text) {
            confirmView.setText(text);
            return this;
        }

        /** Null or empty hides the cancel button. */
        public Builder setCancel(CharSequence text) {
            cancelView.setText(text);
            // TextUtils.isEmpty is true for both null and length 0, so setCancel(null) and
            // setCancel("") both give GONE, which also frees its space in the row. Any other text
            // makes the button visible again.
            cancelView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return this;
        }

        public Builder setListener(OnListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
