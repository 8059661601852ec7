/*
 * Switches the StatusLayout of a StatusHolder between states. Loading shows an animation with an
 * empty hint, empty and error show an icon and a string resource, and complete hides the layout.
 * The resource-id variant resolves its drawable and string through the layout's own context and
 * then hands off to the Drawable variant, so empty and error share one code path.
 */
package shared.core.app.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dorvotro.yuxin.R;
import com.dorvotro.yuxin.widget.StatusLayout;

/** The status-layout states of a StatusHolder. */
public final class StatusHelper {

    public static void showComplete(StatusHolder holder) {
        StatusLayout layout = holder.getStatusLayout();
        // Unlike the other methods, this one tolerates a holder with no layout. It also does
        // nothing when the layout is already hidden.
        if (layout == null || !layout.isVisible()) {
            return;
        }
        layout.hide();
    }

    public static void showLoading(StatusHolder holder) {
        showLoading(holder, R.raw.loading);
    }

    public static void showLoading(StatusHolder holder, int rawResId) {
        StatusLayout layout = holder.getStatusLayout();
        layout.show();
        layout.setAnimResource(rawResId);
        // The hint and click listener are reset so that text or a retry handler left by an earlier
        // error state doesn't stay on the loading screen.
        layout.setHint("");
        layout.setOnClickListener(null);
    }

    public static void showEmpty(StatusHolder holder) {
        // Passing a null listener clears any retry handler set by an earlier showError.
        showLayout(holder, R.drawable.status_empty_ic, R.string.status_layout_no_data, null);
    }

    public static void showError(StatusHolder holder, View.OnClickListener listener) {
        showLayout(holder, R.drawable.status_error_ic, R.string.status_layout_error_request, listener);
    }

    public static void showLayout(StatusHolder holder, int iconId, int titleId, View.OnClickListener listener) {
        // The layout's context is used to resolve the icon and title ids.
        Context context = holder.getStatusLayout().getContext();
        showLayout(holder, ContextCompat.getDrawable(context, iconId), context.getString(titleId), listener);
    }

    public static void showLayout(StatusHolder holder, Drawable icon, CharSequence title, View.OnClickListener listener) {
        StatusLayout layout = holder.getStatusLayout();
        layout.show();
        layout.setIcon(icon);
        layout.setHint(title);
        layout.setOnClickListener(listener);
    }
}
