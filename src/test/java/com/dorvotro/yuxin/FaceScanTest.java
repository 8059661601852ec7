package com.dorvotro.yuxin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dorvotro.yuxin.ui.activity.BrowserActivity;
import com.sensetime.liveness.sample.module.SilentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.core.prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class FaceScanTest {

    @Test
    public void scanFaceStartsTheFaceCheckAndHandsItsPictureToThePage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", "https://service.example/app/index.html")).setup().get();

        main.jsBridge.scanFaceCallback("{\"fun\":\"faceDone\",\"frontBack\":1,\"type\":0,\"memberType\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppPrefs.getInstance().getStore().getInt("faceCamera", -1));
        assertEquals(2, AppPrefs.getInstance().getStore().getInt("memberType", -1));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SilentActivity.class.getName(), started.intent.getComponent().getClassName());

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("res", "Success").putExtra("type", "megLive").putExtra("jpeg", new byte[]{1, 2, 3}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("faceDone(\"AQID\")", shadowOf((WebView) main.browserView.getView()).getLastEvaluatedJavascript());

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("faceDone(\"\")", shadowOf((WebView) main.browserView.getView()).getLastEvaluatedJavascript());
    }
}
