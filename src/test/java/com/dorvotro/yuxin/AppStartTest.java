/*
 * Checks what AppApplication sets up at start under Robolectric, with and without stored consent.
 * The first test checks the HTTP configuration, build constants, the shared preference store, the
 * push registration ID and the crash handler while no consent is stored. The second test stores
 * the consent code and calls initLibraries again, then checks the SDKs, the crash handler and the
 * toast shown when the network is lost. The third test checks that stopping BrowserActivity stops
 * MyLocalService only after five minutes in the background. An After method clears the default
 * uncaught-exception handler between tests.
 */
package com.dorvotro.yuxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dorvotro.yuxin.services.MyLocalService;
import com.dorvotro.yuxin.ui.activity.BrowserActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.core.main.config.AppConstants;
import app.core.main.support.http.HeaderInterceptor;
import app.core.main.support.http.RequestServer;
import app.core.prefs.AppPrefs;
import app.support.CrashHandler;
import cn.jpush.android.api.JPushInterface;
import com.hjq.AnalyticsSdk;
import com.hjq.http.HttpConfig;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Robolectric boots the application for each test method. The cast requires the manifest's
     * application class to be AppApplication.
     */
    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();

    @After
    public void removeCrashHandler() {
        // The default uncaught-exception handler is a JVM-wide static. Clearing it keeps a
        // CrashHandler installed by one test from being seen by the next, which asserts its
        // absence.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void startWithoutConsentSetsUpLibrariesButNoSdk() {
        assertEquals(app, AppApplication.getInstance());
        // Without consent the HTTP layer is still configured, with one retry, and the build
        // constants must match the values built into the app.
        assertTrue(HttpConfig.config.server instanceof RequestServer);
        assertTrue(HttpConfig.config.handler instanceof HeaderInterceptor);
        assertEquals(1, HttpConfig.config.retryCount);
        assertEquals("tyyl", AppConstants.channel);
        assertEquals("1.6.1", AppConstants.versionName);
        assertEquals(206, AppConstants.versionCode);
        // the one store: written under one accessor, read under another
        AppPrefs.getInstance().getStore().putString("worktoken", "t1");
        assertEquals("t1", AppPrefs.getInstance().getStorage().getString("worktoken", ""));
        // An empty registration ID and a default handler that is not a CrashHandler show that the
        // SDK and crash setup have not run.
        assertEquals("", JPushInterface.getRegistrationID(app));
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void storedConsentRunsSdkSetupAndNetworkLossToast() {
        // Consent code 2 is stored first, and initLibraries is then called by hand to rerun the
        // setup with consent present.
        AppPrefs.getInstance().getPrefs().putInt("yinsi_code", 2);
        app.initLibraries(app);

        assertNotNull(AppApplication.getWxApi());
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals(app, AnalyticsSdk.application);

        // BrowserActivity is started before the callbacks are read. The loop then reports a lost
        // network to every callback registered with ConnectivityManager.
        Robolectric.buildActivity(BrowserActivity.class, browserIntent()).setup();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(cm.getActiveNetwork());
        }
        // The toast only appears once idle runs the work posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundStopsLocationAfterFiveMinutesUnlessForegroundReturns() {
        // Leaving after 4 minutes in the background and staying in the foreground another 2
        // minutes stops nothing. A second stop followed by 5 minutes and 1 second must stop
        // MyLocalService.
        ActivityController<BrowserActivity> screen = Robolectric.buildActivity(BrowserActivity.class, browserIntent()).setup();
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(stoppedServices().isEmpty());

        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
        assertTrue(stoppedServices().contains(MyLocalService.class.getName()));
    }

    private Intent browserIntent() {
        return new Intent(app, BrowserActivity.class).putExtra("url", "https://service.example/app/index.html");
    }

    /**
     * Drains the shadow's queue of stopped-service intents, so each call sees only the stops since
     * the previous call.
     */
    private List<String> stoppedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }
}
