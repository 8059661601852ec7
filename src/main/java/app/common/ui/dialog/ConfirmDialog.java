/*
 * Builds a fixed-size dialog once, in the constructor: a title, a scrolling text area, and a row
 * with cancel before confirm. The views are public fields. The nested Builder is the only way to
 * create the dialog: it sets the texts, the minimum line count, whether back or outside touches
 * cancel, and the listener, then shows the dialog. Unlike the alert dialog, the buttons only
 * report the click, so the code that owns the listener must call dismiss itself.
 */
package app.common.ui.dialog;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.common.ui.DismissibleDialog;
import common.kit.dialog.AppDialog;

/**
 * A dialog with a title, a scrolling text whose links can be clicked, and a cancel and a confirm
 * button. The buttons only call the listener; the listener decides whether the dialog closes.
 */
public final class ConfirmDialog extends AppDialog implements DismissibleDialog {

    public interface Listener {

        void onCancel(DismissibleDialog dialog);

        void onConfirm(DismissibleDialog dialog);
    }

    public final TextView titleView;
    public final TextView contentView;
    public final TextView cancelView;
    public final TextView confirmView;

    /**
     * Private, so only the Builder constructs it.
     */
    private ConfirmDialog(Context context) {
        super(context);
        titleView = addText(panel, 18);
        ScrollView scroll = new ScrollView(context);
        contentView = new TextView(context);
        // Links inside spanned text react to taps only with a link movement method. Without it
        // they would still be drawn but could not be clicked.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        scroll.addView(contentView);
        // Zero height with weight 1 gives the scroll area whatever height the panel has left, so
        // long text scrolls while the title and buttons stay in place.
        panel.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        panel.addView(buttons);
        cancelView = addText(buttons, 16);
        confirmView = addText(buttons, 16);
        confirmView.setTextColor(0xFF2E7CF6);
        // The window gets a fixed width and height, so long content grows inside the scroll view
        // rather than stretching the dialog.
        setContentView(panel, new ViewGroup.LayoutParams(dp(300), dp(420)));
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

        /**
         * With false, the back key no longer closes the dialog, and only the listener's dismiss
         * call can.
         */
        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        /**
         * The listener gets the dialog as a DismissibleDialog so it can close it. Without this
         * call, clicks on either button do nothing.
         */
        public Builder setListener(Listener listener) {
            dialog.cancelView.setOnClickListener(v -> listener.onCancel(dialog));
            dialog.confirmView.setOnClickListener(v -> listener.onConfirm(dialog));
            return this;
        }

        /**
         * Returns the shown dialog so the caller can dismiss it later.
         */
        public ConfirmDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
