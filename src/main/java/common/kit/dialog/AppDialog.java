/*
 * Base dialog whose content is a padded vertical LinearLayout. Builders fill it through the public
 * panel and addText. Builder creates the dialog when it is constructed, so subclasses can add
 * views before show displays it.
 */
package common.kit.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The app's base dialog: a vertical panel that builders fill. */
public class AppDialog extends Dialog {

    public final LinearLayout panel;

    public AppDialog(Context context) {
        super(context);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // 16 dp on every side; at density 2.0 that is 32 px.
        int padding = dp(16);
        panel.setPadding(padding, padding, padding, padding);
        setContentView(panel);
    }

    public int dp(int value) {
        // Converts dp to px by truncating: 16 dp at density 1.5 gives 24, and 8 dp at 1.75 gives
        // 14.
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    /** A centred text line in the panel (or in the given row). */
    public TextView addText(ViewGroup parent, float size) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(size);
        text.setPadding(0, dp(8), 0, dp(8));
        // In a horizontal row each text gets width 0 and weight 1, so the row's texts share its
        // width equally; any other parent adds it with default layout parameters.
        if (parent instanceof LinearLayout && ((LinearLayout) parent).getOrientation() == LinearLayout.HORIZONTAL) {
            parent.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        } else {
            parent.addView(text);
        }
        return text;
    }

    public static class Builder {

        public final Activity activity;
        public final AppDialog dialog;

        public Builder(Activity activity) {
            this.activity = activity;
            // The dialog exists from construction, so subclass setters and show can add views to
            // it before it appears.
            this.dialog = new AppDialog(activity);
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public AppDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
