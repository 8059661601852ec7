/*
 * Checks DeviceTypeUtils.detectDeviceType against Robolectric settings: system features, a system
 * property, and screen or UI-mode qualifiers. Each case reads the returned JSON: a "result" code,
 * a "resultDesc" code, and an "evidences" object whose keys show what each check found. The cases
 * also fix precedence: a foldable property outranks telephony, and a watch UI outranks telephony.
 */
package cn.jiguang.commons.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceTypeUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Detection reads the application through AppContext, so it is set before every case.
        AppContext.setContext(app);
    }

    /**
     * Only the features the case names are switched on. All others stay at Robolectric's defaults.
     */
    private JSONObject detectWith(String... features) {
        for (String feature : features) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        return DeviceTypeUtils.detectDeviceType();
    }

    @Test
    public void phoneWithTelephonyAndANarrowScreen() throws Exception {
        JSONObject json = detectWith(PackageManager.FEATURE_TELEPHONY);
        assertEquals(0, json.getInt("result"));
        // Result 0 is shared by the phone and foldable cases. Only resultDesc tells them apart: 8
        // here and 7 for the foldable case.
        assertEquals(8, json.getInt("resultDesc"));
        assertEquals(true, json.getJSONObject("evidences").getJSONObject("sf").getBoolean("tel"));
    }

    @Test
    public void foldablePropertyOutranksThePhoneFeature() throws Exception {
        // The evidence "m" of "prop_exists" shows the property is detected by its presence.
        ShadowSystemProperties.override("ro.boot.foldable_state", "0");
        JSONObject json = detectWith(PackageManager.FEATURE_TELEPHONY);
        assertEquals(0, json.getInt("result"));
        assertEquals(7, json.getInt("resultDesc"));
        assertEquals("prop_exists", json.getJSONObject("evidences").getJSONObject("fold").getString("m"));
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-xlarge")
    public void tabletWithoutTelephonyAndAWideScreen() throws Exception {
        JSONObject json = detectWith();
        assertEquals(1, json.getInt("result"));
        assertEquals(9, json.getInt("resultDesc"));
        assertEquals(1, json.getJSONObject("evidences").getJSONObject("scr").getInt("result"));
    }

    @Test
    @Config(qualifiers = "television")
    public void tvByItsSystemFeature() throws Exception {
        JSONObject json = detectWith(PackageManager.FEATURE_TELEVISION);
        assertEquals(4, json.getInt("result"));
        assertEquals(3, json.getInt("resultDesc"));
    }

    @Test
    public void embeddedByItsSystemFeature() throws Exception {
        JSONObject json = detectWith(PackageManager.FEATURE_EMBEDDED);
        assertEquals(9, json.getInt("result"));
        assertEquals(5, json.getInt("resultDesc"));
        assertEquals(true, json.getJSONObject("evidences").getJSONObject("sf").getBoolean("emb"));
    }

    @Test
    @Config(qualifiers = "watch")
    public void watchOutranksTelephony() throws Exception {
        JSONObject json = detectWith(PackageManager.FEATURE_WATCH, PackageManager.FEATURE_TELEPHONY);
        assertEquals(2, json.getInt("result"));
        assertEquals(1, json.getInt("resultDesc"));
        assertEquals(2, json.getJSONObject("evidences").getJSONObject("ui").getInt("result"));
    }
}
