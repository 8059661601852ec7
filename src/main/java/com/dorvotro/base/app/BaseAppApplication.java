/*
 * Tracks the app's open activities and foreground state through lifecycle callbacks registered in
 * onCreate, and wraps a main-thread Handler for posting work. An activity moves to the end of the
 * list when it is created or resumed and leaves the list when it is destroyed, so getTopActivity
 * returns the one most recently created or resumed. A count of started-minus-stopped activities
 * drives the single AppStateListener. The listener hears onAppForeground when the count rises from
 * 0 to 1, and onAppBackground when it falls back to 0. The static context getters need onCreate to
 * have run first.
 */
package com.dorvotro.base.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.core.base.listener.AppStateListener;

/**
 * Base application: keeps the open activities in the order they were last shown, tells its
 * AppStateListener when the app leaves the foreground and comes back, and posts work to the main
 * thread.
 */
public class BaseAppApplication extends Application {

    /**
     * Set in onCreate, and read by the static getContext, so it is null until the application is
     * created.
     */
    private static BaseAppApplication application;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** Open activities, the one shown last at the end. */
    private final List<Activity> activities = new ArrayList<>();
    private AppStateListener appStateListener;
    /**
     * Counts activities started and not yet stopped. When the user moves between two activities,
     * the next one starts before the previous one stops, so the count stays above zero and no
     * background event fires.
     */
    private int startedCount;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Removing the activity first keeps each activity in the list only once and moves
                // it to the end.
                activities.remove(activity);
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                if (startedCount == 1 && appStateListener != null) {
                    appStateListener.onAppForeground(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                activities.remove(activity);
                activities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                if (startedCount == 0 && appStateListener != null) {
                    appStateListener.onAppBackground(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public void registerAppStateListener(AppStateListener listener) {
        // Replaces any earlier listener, since only one is kept. Events that happened before
        // registration are not replayed.
        appStateListener = listener;
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }

    public static Context getAppContext() {
        return getContext();
    }

    /** The activity shown last, or null when none is open. */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Activity getCurrentActivity() {
        return getTopActivity();
    }

    public boolean hasActivity(Class<? extends Activity> clazz) {
        for (Activity activity : activities) {
            // Matches the exact class, not subclasses, and ignores activities that are already
            // finishing.
            if (activity.getClass() == clazz && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public void finishAllActivities() {
        // Loops over a copy, so changes the lifecycle callbacks make to the list cannot disturb
        // the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        HANDLER.removeCallbacks(runnable);
    }

    /** Runs at once on the main thread, otherwise posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * Always posts, even when called on the main thread, unlike the one-argument form.
     */
    public static void runOnMainThread(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }
}
