package app.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ui.TaskCallback;

/**
 * A dialog with a title, a message and two buttons. Either button closes it, then tells the
 * listener: the positive one through onConfirm, the negative one through onCancel.
 */
public final class AlertDialog extends Dialog implements TaskCallback {

    public interface Listener {

        void onConfirm(TaskCallback dialog);

        void onCancel(TaskCallback dialog);
    }

    public final TextView titleView;
    public final TextView messageView;
    public final TextView negativeView;
    public final TextView positiveView;

    private AlertDialog(Context context) {
        super(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        root.addView(titleView);
        messageView = new TextView(context);
        messageView.setPadding(0, padding, 0, padding);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        negativeView = new TextView(context);
        positiveView = new TextView(context);
        positiveView.setTextColor(0xFF2E7CF6);
        for (TextView button : new TextView[]{negativeView, positiveView}) {
            button.setGravity(Gravity.CENTER);
            button.setTextSize(16);
            button.setPadding(0, padding / 2, 0, padding / 2);
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        setContentView(root);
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

        public AlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
