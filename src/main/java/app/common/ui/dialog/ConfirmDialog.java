package app.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.common.ui.TaskCallback;

/**
 * A dialog with a title, a scrolling text whose links can be clicked, and a cancel and a confirm
 * button. The buttons only call the listener; the listener decides whether the dialog closes.
 */
public final class ConfirmDialog extends Dialog implements TaskCallback {

    public interface Listener {

        void onCancel(TaskCallback dialog);

        void onConfirm(TaskCallback dialog);
    }

    public final TextView titleView;
    public final TextView contentView;
    public final TextView cancelView;
    public final TextView confirmView;

    private ConfirmDialog(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        root.addView(titleView);
        ScrollView scroll = new ScrollView(context);
        contentView = new TextView(context);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        scroll.addView(contentView);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        cancelView = button(context, buttons);
        confirmView = button(context, buttons);
        confirmView.setTextColor(0xFF2E7CF6);
        root.addView(buttons);
        setContentView(root, new ViewGroup.LayoutParams((int) (300 * density), (int) (420 * density)));
    }

    private static TextView button(Context context, LinearLayout row) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(16);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(0, padding, 0, padding);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public static final class Builder {

        private final ConfirmDialog dialog;

        public Builder(Context context) {
            dialog = new ConfirmDialog(context);
        }

        public Builder setTitle(CharSequence title) {
            dialog.titleView.setText(title);
            return this;
        }

        public Builder setContent(CharSequence content) {
            dialog.contentView.setText(content);
            return this;
        }

        /** The least number of lines the text takes. */
        public Builder setLines(int lines) {
            dialog.contentView.setMinLines(lines);
            return this;
        }

        public Builder setConfirmText(CharSequence text) {
            dialog.confirmView.setText(text);
            return this;
        }

        public Builder setCancelText(CharSequence text) {
            dialog.cancelView.setText(text);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public Builder setListener(Listener listener) {
            dialog.cancelView.setOnClickListener(v -> listener.onCancel(dialog));
            dialog.confirmView.setOnClickListener(v -> listener.onConfirm(dialog));
            return this;
        }

        public ConfirmDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
