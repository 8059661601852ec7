// Stand-in for the title-bar library's TitleBar (com.hjq.bar, not on Maven Central), with the
// members the app calls: a bar with a left (back), a title and a right text, a line under
// it, styled by the default initializer.
package com.hjq.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hjq.bar.style.TitleBarStyle;

public class TitleBar extends FrameLayout {

    private static TitleBarStyle initializer = new TitleBarStyle();

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private final View lineView;
    private OnTitleBarListener listener;

    public static void setDefaultInitializer(TitleBarStyle style) {
        initializer = style;
    }

    public TitleBar(Context context) {
        this(context, null);
    }

    /**
     * attrs go only to FrameLayout: no title, icon, text or line setting is read from the layout
     * XML, whereas the library's TitleBar takes these from its own attributes.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = dp(48);
        setBackground(initializer.createBackground(context));
        leftView = new TextView(context);
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        leftView.setPadding(dp(12), 0, dp(12), 0);
        leftView.setCompoundDrawablesWithIntrinsicBounds(initializer.createBackIcon(context), null, null, null);
        titleView = initializer.createTitleView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        rightView = new TextView(context);
        rightView.setGravity(Gravity.CENTER_VERTICAL);
        rightView.setPadding(dp(12), 0, dp(12), 0);
        lineView = new View(context);
        lineView.setBackgroundColor(0xFFECECEC);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.CENTER));
        addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.START));
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.END));
        addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
        leftView.setOnClickListener(v -> { if (listener != null) listener.onLeftClick(v); });
        titleView.setOnClickListener(v -> { if (listener != null) listener.onTitleClick(v); });
        rightView.setOnClickListener(v -> { if (listener != null) listener.onRightClick(v); });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** Sets the click listener. */
    public TitleBar setOnTitleBarListener(OnTitleBarListener l) {
        listener = l;
        return this;
    }

    /** Shows or hides the line under the bar. */
    public TitleBar setLineVisible(boolean visible) {
        lineView.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /** Sets the title's text size in the given unit. */
    public TitleBar setTitleSize(int unit, float size) {
        titleView.setTextSize(unit, size);
        return this;
    }

    /** Sets the left icon. */
    public TitleBar setLeftIcon(int drawableId) {
        leftView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), drawableId), null, null, null);
        return this;
    }

    /** Sets the title. */
    public TitleBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightView() {
        return rightView;
    }
}
