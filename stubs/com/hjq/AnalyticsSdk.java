// Stand-in for the analytics SDK's start (under com.hjq, not on Maven Central). Sends nothing.
package com.hjq;

import android.app.Application;

public final class AnalyticsSdk {

    public static Application application;

    /** Starts the SDK for the application. */
    public static void start(Application app) {
        application = app;
    }
}
