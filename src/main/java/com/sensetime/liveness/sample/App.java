/*
 * Initialises PreferenceUtil with the application context once, when the application process
 * starts.
 */
package com.sensetime.liveness.sample;

import android.app.Application;

import com.sensetime.liveness.sample.utils.PreferenceUtil;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceUtil.init(this);
    }
}
