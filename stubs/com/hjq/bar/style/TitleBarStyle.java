// Stand-in for the title-bar library's default style (com.hjq.bar, not on Maven Central): the bar's background, back icon and title view.
package com.hjq.bar.style;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class TitleBarStyle {

    /** Background of the bar. */
    public Drawable createBackground(Context context) {
        return new ColorDrawable(0xFFFFFFFF);
    }

    /** Back icon on the left. */
    public Drawable createBackIcon(Context context) {
        return null;
    }

    /** The title's view. */
    public TextView createTitleView(Context context) {
        return new TextView(context);
    }
}
