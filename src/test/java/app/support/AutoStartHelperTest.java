/*
 * Checks AutoStartHelper's battery-optimisation check and request, and its brand-specific
 * auto-start fallback, under Robolectric. It reads the intents the helper started from the shadow
 * of the activity or of the application.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AutoStartHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void batteryOptimisationCheckAndRequest() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh Robolectric app is not exempt, so the check starts out false.
        assertFalse(AutoStartHelper.isIgnoringBatteryOptimizations(screen));
        AutoStartHelper.requestIgnoreBatteryOptimizations(screen);
        // Pops the intent that the helper started from this activity.
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.dorvotro.yuxin", request.getDataString());
    }

    @Test
    public void oppoFallsBackPastMissingSecurityAppsAndToTheSettingsPage() {
        // Makes the helper take its branch for this brand.
        ShadowBuild.setBrand("OPPO");
        // only the last of the four OPPO security apps is installed
        ComponentName last = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(last);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The package manager resolves an activity by this MAIN/LAUNCHER filter, so registering
        // the filter is what makes this candidate count as installed.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(last, launcher);

        // The helper takes no activity, so its starts are recorded on the application's shadow.
        AutoStartHelper.openAutoStartPage();
        assertEquals(last, shadowOf(app).getNextStartedActivity().getComponent());

        AutoStartHelper.openBrandAutoStart();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.dorvotro.yuxin", details.getDataString());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
        // context such as the application.
        assertTrue((details.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
