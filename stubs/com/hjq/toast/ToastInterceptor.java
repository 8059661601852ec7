// Stand-in for the toast library's interceptor (com.hjq.toast, not on Maven Central).
package com.hjq.toast;

import android.widget.Toast;

public interface ToastInterceptor {

    /** True stops the toast from showing. */
    boolean intercept(Toast toast, CharSequence text);
}
