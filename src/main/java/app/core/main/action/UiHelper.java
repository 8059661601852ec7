/*
 * Static helpers that a PageView implementation can delegate to. Each setter first takes the
 * page's bar and does nothing when it is null, and each getter returns an empty text or null in
 * that case, so pages without a bar need no checks of their own. The resource-id overloads turn
 * the id into a string or drawable through the bar's context and pass it on to the text or
 * drawable overload. Icons are compound drawables on the bar's left and right text views.
 */
package app.core.main.action;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.hjq.bar.TitleBar;

/** Title-bar work of a PageView: finds its bar and sets or reads the bar's parts. */
public final class UiHelper {

    /** The first TitleBar in the view tree under parent, or null. */
    public static TitleBar obtainTitleBar(PageView page, ViewGroup parent) {
        if (parent == null) {
            return null;
        }
        // Searches depth first, in child order, so a bar nested inside an earlier child wins over
        // a bar that is a later sibling.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TitleBar) {
                return (TitleBar) child;
            }
            if (child instanceof ViewGroup) {
                TitleBar bar = obtainTitleBar(page, (ViewGroup) child);
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    public static void onTitleClick(PageView page, View view) {
    }

    public static void onRightClick(PageView page, View view) {
    }

    /**
     * The string is looked up only when a bar exists; otherwise the resource is never read.
     */
    public static void setLeftTitle(PageView page, int resId) {
        TitleBar bar = page.getTitleBar();
        if (bar != null) {
            setLeftTitle(page, bar.getContext().getString(resId));
        }
    }

    public static void setLeftTitle(PageView page, CharSequence text) {
        TitleBar bar = page.getTitleBar();
        if (bar != null) {
            bar.getLeftView().setText(text);
        }
    }

    /**
     * Returns an empty text, not null, when the page has no bar.
     */
    public static CharSequence getLeftTitle(PageView page) {
        TitleBar bar = page.getTitleBar();
        return bar != null ? bar.getLeftView().getText() : "";
    }

    public static void setRightTitle(PageView page, int resId) {
        TitleBar bar = page.getTitleBar();
        if (bar != null) {
            setRightTitle(page, bar.getContext().getString(resId));
        }
    }

    public static void setRightTitle(PageView page, CharSequence text) {
        TitleBar bar = page.getTitleBar();
        if (bar != null) {
            bar.getRightView().setText(text);
        }
    }

    public static CharSequence getRightTitle(PageView page) {
        TitleBar bar = page.getTitleBar();
        return bar != null ? bar.getRightView().getText() : "";
    }

    public static void setLeftIcon(PageView page, int resId) {
        TitleBar bar = page.getTitleBar();
        if (bar != null) {
            bar.setLeftIcon(resId);
        }
    }

    public static void setLeftIcon(PageView page, Drawable drawable) {
        TitleBar bar = page.getTitleBar();
        if (bar != null) {
            // Puts the drawable at the start of the left view and clears that view's top, end and
            // bottom drawables.
            bar.getLeftView().setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    public static Drawable getLeftIcon(PageView page) {
        TitleBar bar = page.getTitleBar();
        // Compound drawables come back as start, top, end, bottom, so index 0 is the icon set by
        // setLeftIcon(Drawable).
        return bar != null ? bar.getLeftView().getCompoundDrawables()[0] : null;
    }

    public static void setRightIcon(PageView page, int resId) {
        TitleBar bar = page.getTitleBar();
        if (bar != null) {
            // Loads the drawable with the bar's context and then places it on the right view.
            setRightIcon(page, ContextCompat.getDrawable(bar.getContext(), resId));
        }
    }

    public static void setRightIcon(PageView page, Drawable drawable) {
        TitleBar bar = page.getTitleBar();
        if (bar != null) {
            bar.getRightView().setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    public static Drawable getRightIcon(PageView page) {
        TitleBar bar = page.getTitleBar();
        // Index 2 is the end drawable, the slot that setRightIcon fills.
        return bar != null ? bar.getRightView().getCompoundDrawables()[2] : null;
    }

    public static void setLineVisible(PageView page, boolean visible) {
        TitleBar bar = page.getTitleBar();
        if (bar != null) {
            bar.setLineVisible(visible);
        }
    }
}
