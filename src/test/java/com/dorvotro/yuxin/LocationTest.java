/*
 * Checks location handling on BrowserActivity: a one-off fix asked for by the page, and stopping
 * location services after five minutes in the background. The first test grants location
 * permissions, enables GPS in the shadow LocationManager, asks for a location and feeds one fix.
 * It waits with MainLooperWait until the page gets getLocationCallback, then parses the JSON
 * inside the call. The second test stores a user with a waiting order and shows that the
 * background stop happens only after that order set is removed.
 */
package com.dorvotro.yuxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.amap.api.location.APSService;
import com.dorvotro.yuxin.services.MyLocalService;
import com.dorvotro.yuxin.ui.activity.BrowserActivity;

import app.core.prefs.AppPrefs;
import app.net.http.MainLooperWait;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();

    /**
     * Builds and sets up a new activity with the page URL each time. It returns the controller so
     * a test can drive the lifecycle.
     */
    private ActivityController<BrowserActivity> browser() {
        Intent intent = new Intent(app, BrowserActivity.class).putExtra("url", "https://service.example/app/index.html");
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup();
    }

    @Test
    public void pageGetsOneLocationFromTheLocationSource() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BrowserActivity main = browser().get();
        WebView page = (WebView) main.browserView.getView();

        main.jsBridge.getLocation("1");
        // Runs 100 ms of main-looper time so the work posted for the request happens before the
        // fix is simulated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setAccuracy(8);
        shadowOf(manager).simulateLocation(here);
        // The answer is waited for instead of idled once. String.valueOf turns a missing script
        // into "null", so startsWith cannot throw.
        MainLooperWait.until(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("getLocationCallback("));

        String js = shadowOf(page).getLastEvaluatedJavascript();
        // The argument between the first ( and the last ) is read with JSONTokener, which unquotes
        // a string argument and also accepts an object literal. The result is then parsed as the
        // location object.
        JSONObject location = new JSONObject(new org.json.JSONTokener(js.substring(js.indexOf('(') + 1, js.length() - 1)).nextValue().toString());
        assertEquals(31.23, location.getDouble("latitude"), 0);
        assertEquals(121.47, location.getDouble("longitude"), 0);
        // type echoes the string the page passed to getLocation.
        assertEquals("1", location.getString("type"));
    }

    @Test
    public void backgroundStopsLocationAfterFiveMinutesOnlyWithoutWaitingOrders() {
        // The waiting set is keyed by waitnoSet plus the stored userid, here waitnoSetu1 holding
        // one order, NO1.
        AppPrefs.getInstance().getStorage().putString("userid", "u1");
        AppPrefs.getInstance().getStorage().putStringSet("waitnoSet" + "u1", new HashSet<>(Collections.singleton("NO1")));
        ActivityController<BrowserActivity> controller = browser();
        controller.pause().stop();
        // With an order waiting, five full minutes in the background stop nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertNull(shadowOf(app).getNextStoppedService());

        AppPrefs.getInstance().getStorage().remove("waitnoSet" + "u1");
        // Coming back and leaving again starts the timer afresh. Nothing stops at four minutes,
        // and both services stop within the fifth, APSService first and then MyLocalService.
        controller.restart().resume().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertNull(shadowOf(app).getNextStoppedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(APSService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(MyLocalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
