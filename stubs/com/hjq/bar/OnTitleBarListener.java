// Stand-in for the title-bar library's click listener (com.hjq.bar, not on Maven Central).
package com.hjq.bar;

import android.view.View;

public interface OnTitleBarListener {

    void onLeftClick(View view);

    void onTitleClick(View view);

    void onRightClick(View view);
}
