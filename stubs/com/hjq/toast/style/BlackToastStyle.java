// Stand-in for the toast library's black style (com.hjq.toast, not on Maven Central).
package com.hjq.toast.style;

import android.content.Context;

public class BlackToastStyle {

    public final Context context;

    public BlackToastStyle(Context context) {
        this.context = context;
    }

    /** Corner radius in pixels. */
    public int getCornerRadius() {
        return 0;
    }
}
