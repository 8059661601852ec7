/*
 * Builds a menu in an AppDialog: show adds one centred text row per item and a final cancel row to
 * the dialog's panel, then shows the dialog. Every row dismisses the dialog before calling the
 * listener, with the chosen position and text, or with onCancel for the last row.
 */
package common.kit.app.ui.dialog;

import android.app.Activity;
import android.widget.TextView;

import common.kit.dialog.AppDialog;

/** A list of choices with a cancel button under it. */
public final class MenuDialog {

    public interface OnListener<T> {

        void onSelected(AppDialog dialog, int position, T data);

        /**
         * Empty by default, so a listener need only handle a selection.
         */
        default void onCancel(AppDialog dialog) {
        }
    }

    public static final class Builder extends AppDialog.Builder {

        /**
         * With these defaults, show without setList gives only the cancel row, and without
         * setCancel that row has no text but still cancels.
         */
        private String[] items = new String[0];
        private String cancel = "";
        private OnListener<String> listener;

        public Builder(Activity activity) {
            super(activity);
        }

        public Builder setList(String[] list) {
            items = list;
            return this;
        }

        public Builder setCancel(String text) {
            cancel = text;
            return this;
        }

        public Builder setListener(OnListener<String> listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Rows are added on each call, so a second show on the same builder adds them again.
         */
        @Override
        public AppDialog show() {
            for (int i = 0; i < items.length; i++) {
                // Copied to a final local so each row's click lambda keeps its own position.
                final int position = i;
                TextView item = dialog.addText(dialog.panel, 16);
                item.setText(items[i]);
                item.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onSelected(dialog, position, items[position]);
                    }
                });
            }
            TextView cancelView = dialog.addText(dialog.panel, 16);
            cancelView.setText(cancel);
            cancelView.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            });
            // The rows are in place before super.show displays the dialog.
            return super.show();
        }
    }
}
