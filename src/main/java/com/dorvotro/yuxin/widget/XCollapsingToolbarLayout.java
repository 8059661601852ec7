/*
 * Extends the material CollapsingToolbarLayout to report scrim visibility changes to one
 * ScrimsListener. Every setScrimsShown call animates, whatever the caller asks, and the listener
 * fires only when the shown state differs from the value kept in scrimsShown, which starts false.
 */
package com.dorvotro.yuxin.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Scrims 显示与隐藏监听
 */
public final class XCollapsingToolbarLayout extends CollapsingToolbarLayout {

    public ScrimsListener scrimsListener;
    public boolean scrimsShown;

    public XCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public XCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setScrimsShown(boolean shown, boolean animate) {
        // The animate argument is ignored; true is always passed on.
        super.setScrimsShown(shown, true);
        // Repeated calls with the same value notify nothing, and an initial call with false
        // produces no callback because the field starts false.
        if (scrimsShown != shown) {
            scrimsShown = shown;
            if (scrimsListener != null) {
                scrimsListener.onScrimsChanged(this, shown);
            }
        }
    }

    public boolean isScrimsShown() {
        return scrimsShown;
    }

    public void setOnScrimsListener(ScrimsListener scrimsListener) {
        // Replaces any earlier listener; null stops notifications.
        this.scrimsListener = scrimsListener;
    }

    public interface ScrimsListener {
        void onScrimsChanged(XCollapsingToolbarLayout layout, boolean shown);
    }
}
