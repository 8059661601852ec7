/*
 * Builds the title, message and button views once, in the constructor, and exposes them as public
 * fields. The nested Builder is the only way to get an instance: it fills in the texts, wires both
 * buttons to one Listener and finally shows the dialog. Its setters may be called in any order
 * before show, and each returns the same Builder so the calls can be chained.
 */
package app.common.ui.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ui.DismissibleDialog;
import common.kit.dialog.AppDialog;

/**
 * A dialog with a title, a message and two buttons. Either button closes it, then tells the
 * listener: the positive one through onConfirm, the negative one through onCancel.
 */
public final class AlertDialog extends AppDialog implements DismissibleDialog {

    public interface Listener {

        void onConfirm(DismissibleDialog dialog);

        void onCancel(DismissibleDialog dialog);
    }

    public final TextView titleView;
    public final TextView messageView;
    public final TextView negativeView;
    public final TextView positiveView;

    /**
     * Private, so only the Builder creates it. Views are added in display order: title, message,
     * then a row holding the negative button before the positive one.
     */
    private AlertDialog(Context context) {
        super(context);
        titleView = addText(panel, 18);
        messageView = addText(panel, 15);
        LinearLayout buttons = new LinearLayout(context);
        panel.addView(buttons);
        negativeView = addText(buttons, 16);
        positiveView = addText(buttons, 16);
        // Only the positive button gets its own text colour, which sets it apart from the negative
        // one.
        positiveView.setTextColor(0xFF2E7CF6);
    }

    public static final class Builder {

        private final AlertDialog dialog;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        public Builder setTitle(CharSequence title) {
            dialog.titleView.setText(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.messageView.setText(message);
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            dialog.positiveView.setText(text);
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            dialog.negativeView.setText(text);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        /**
         * Each click closes the dialog before calling the listener, so the listener always sees a
         * dismissed dialog. If this is never called, the buttons have no click handler and
         * clicking them does nothing.
         */
        public Builder setListener(Listener listener) {
            dialog.positiveView.setOnClickListener(v -> {
                dialog.dismiss();
                listener.onConfirm(dialog);
            });
            dialog.negativeView.setOnClickListener(v -> {
                dialog.dismiss();
                listener.onCancel(dialog);
            });
            return this;
        }

        /**
         * Returns the shown dialog so the caller can keep it and close it later.
         */
        public AlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
