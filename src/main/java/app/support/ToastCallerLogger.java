/*
 * When logging is enabled, logs where each toast came from, as the file and line of the first
 * stack frame outside the toast library and MessageHelper. Every path returns false, so the toast
 * itself is never held back.
 */
package app.support;

import android.widget.Toast;

import app.core.main.action.MessageHelper;

import com.hjq.toast.ToastInterceptor;
import com.hjq.toast.ToastUtils;

import timber.log.Timber;

public final class ToastCallerLogger implements ToastInterceptor {
    @Override
    public boolean intercept(Toast toast, CharSequence text) {
        if (AppConfig.isLoggingEnabled()) {
            StackTraceElement[] stackTraces = new Throwable().getStackTrace();
            // Starts past frame 0, which is this method, and frame 1, its direct caller.
            int index = 2;
            if (stackTraces.length > index) {
                for (; index < stackTraces.length; index++) {
                    // 获取代码行数
                    int lineNumber = stackTraces[index].getLineNumber();
                    // 获取类名
                    String name = stackTraces[index].getClassName();
                    // 如果代码行数或者类名不正常，就代表不是业务代码调用的
                    if (lineNumber <= 0 || name.startsWith(ToastUtils.class.getName()) || name.startsWith(MessageHelper.class.getName())) {
                        continue;
                    }
                    // Timber's tag applies to the next log call only, so it is set right before
                    // that call.
                    Timber.tag("ToastUtils");
                    Timber.i("(" + stackTraces[index].getFileName() + ":" + lineNumber + ") " + text.toString());
                    return false;
                }
            }
            return false;
        }
        return false;
    }
}
