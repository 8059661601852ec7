/*
 * The contract of a screen with a title bar: it receives the bar's clicks and reads or changes the
 * bar's left and right texts and icons and its divider line.
 */
package app.core.main.action;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

/** A screen with a title bar: its clicks and its left, title and right parts. */
public interface PageView extends OnTitleBarListener {

    /**
     * May return null when the screen has no bar. The helper methods treat null as "do nothing".
     */
    TitleBar getTitleBar();

    /**
     * Searches the given view tree for the bar. The helper's version of this search returns the
     * first bar it finds.
     */
    TitleBar obtainTitleBar(ViewGroup parent);

    void setLeftTitle(int resId);

    void setLeftTitle(CharSequence text);

    CharSequence getLeftTitle();

    void setRightTitle(int resId);

    void setRightTitle(CharSequence text);

    CharSequence getRightTitle();

    void setLeftIcon(int resId);

    void setLeftIcon(Drawable drawable);

    Drawable getLeftIcon();

    void setRightIcon(int resId);

    void setRightIcon(Drawable drawable);

    Drawable getRightIcon();

    void setLineVisible(boolean visible);
}
