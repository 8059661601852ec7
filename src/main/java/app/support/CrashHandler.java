/*
 * Catches exceptions that no thread handles: install makes a CrashHandler the process-wide default
 * and keeps the earlier default handler. On a crash it records the crash time in private
 * preferences and opens the crash screen only in debug mode. It then passes the throwable to the
 * earlier handler, unless that handler's class is in com.android.internal.os. Finally it closes
 * all activities, stops the two background services and ends the process through exitStep.
 */
package app.support;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.dorvotro.yuxin.AppApplication;
import com.dorvotro.yuxin.services.MyLocalService;
import com.dorvotro.yuxin.services.WebSocketService;
import com.dorvotro.yuxin.ui.activity.CrashActivity;

/**
 * 当app出现异常时调用
 * 当app启动时请执行 {@link #install(Application)} 进行安装
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

  public static final String CRASH_PREFS_FILE = "crash_file";
  public static final String KEY_CRASH_TIME = "key_crash_time";

  /**
   * 安装异常捕获服务
   *
   * @param app application对象
   */
  public static void install(Application app) {
    final Thread.UncaughtExceptionHandler handler = new CrashHandler(app);
    Thread.setDefaultUncaughtExceptionHandler(handler);
  }

  public final Application application;
  public final Thread.UncaughtExceptionHandler defaultHandler;

  public CrashHandler(Application application) {
    this.application = application;
    // Read before install replaces the default, so this holds the previous handler.
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    // Throws if a CrashHandler is already the default, so a second install fails.
    if (defaultHandler != null && CrashHandler.class.getName().equals(defaultHandler.getClass().getName())) {
      throw new IllegalStateException("are you ok?");
    }
  }

  @SuppressLint("ApplySharedPref")
  @Override
  public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {

    SharedPreferences preferences = application.getSharedPreferences(CRASH_PREFS_FILE, Context.MODE_PRIVATE);
    long current = System.currentTimeMillis();
    long last = preferences.getLong(KEY_CRASH_TIME, 0);
    // commit writes synchronously, so the time is on disk before the process is killed below;
    // apply might not finish in time.
    preferences.edit().putLong(KEY_CRASH_TIME, current).commit();

    /**
     * 与上次崩溃间隔是否不足五分钟（结果未被使用）
     */
    int flag = 0;
    // With no earlier crash, last is 0, so diff is the whole epoch time and takes the last branch;
    // the limit is 300000 ms.
    long diff = current - last;
    if (diff < 5 * 60 * 1000) {
      flag = -1;
    } else if (diff == 5 * 60 * 1000) {
      flag = 0;
    } else if (diff > 5 * 60 * 1000) {
      flag = 1;
    }

    if (AppConfig.isDebugMode()) {
      CrashActivity.start(application, throwable);
    }

    // A handler from com.android.internal.os is not called; any other earlier handler receives the
    // crash first.
    if (null != defaultHandler &&
        !defaultHandler.getClass().getName().startsWith("com.android.internal.os")) {
      defaultHandler.uncaughtException(thread, throwable);
    }

    AppApplication.getInstance().finishAllActivities();

    MyLocalService.stop(application);
    WebSocketService.stopWebSocket(application);
    // Runs last because it ends the process.
    exitStep.run();
  }

  /** Ends the process; a test swaps it so the test JVM keeps running. */
  static Runnable exitStep = () -> {
    android.os.Process.killProcess(android.os.Process.myPid());
    // Reached only if killProcess has not already ended the process; 10 is the exit status.
    System.exit(10);
  };
}
