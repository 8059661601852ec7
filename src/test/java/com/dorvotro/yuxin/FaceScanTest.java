/*
 * Runs the face check end to end: the page's scanFaceCallback, the SilentActivity it starts for a
 * result, the online check sent to a MockWebServer, and the picture returned to the page.
 * LivenessSampleTest prepares the server and later drives the activity, and one more response is
 * queued for the online check. The test feeds SilentActivity frames twice with a pause between,
 * waits for it to finish and passes its result code and intent back to BrowserActivity through
 * receiveResult. The page then gets the picture as Base64 in a faceDone call. A cancelled result
 * gives the page an empty string instead.
 */
package com.dorvotro.yuxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.dorvotro.yuxin.ui.activity.BrowserActivity;
import com.sensetime.liveness.sample.LivenessSampleTest;
import com.sensetime.liveness.sample.module.SilentActivity;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.core.prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class FaceScanTest {

    /**
     * Shut down after each test so the port and any unused queued responses are released.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void scanFaceStartsTheFaceCheckAndHandsItsPictureToThePage() throws Exception {
        LivenessSampleTest.prepare(server);
        // The answer to the onlineReaction request checked below.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"msg\":\"ok\",\"data\":\"AQ==\"}"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", "https://service.example/app/index.html")).setup().get();

        // The page's type is stored as faceCamera (0) and memberType as memberType (2) before
        // SilentActivity is started for a result.
        main.jsBridge.scanFaceCallback("{\"fun\":\"faceDone\",\"frontBack\":1,\"type\":0,\"memberType\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppPrefs.getInstance().getStore().getInt("faceCamera", -1));
        assertEquals(2, AppPrefs.getInstance().getStore().getInt("memberType", -1));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SilentActivity.class.getName(), started.intent.getComponent().getClassName());

        // the silent check, started for a result, posts the frame online and answers with the face picture
        SilentActivity silent = Robolectric.buildActivity(SilentActivity.class, started.intent).setup().get();
        // The calling activity is set to main so the silent check's result is addressed to it.
        shadowOf(silent).setCallingActivity(main.getComponentName());
        shadowOf(Looper.getMainLooper()).idle();
        LivenessSampleTest.behindLicence(silent);
        LivenessSampleTest.feed(silent, 100);
        // The second batch of frames comes after 3.1 seconds of main-looper time, and then the
        // test waits until the activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        LivenessSampleTest.feed(silent, 100);
        LivenessSampleTest.waitFor(silent, silent::isFinishing);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/kliveness/v2/onlineReaction", request.getPath());
        // The upload is a multipart body with a part named encrypt.
        assertTrue(request.getBody().readUtf8().contains("name=\"encrypt\""));

        shadowOf(main).receiveResult(started.intent, shadowOf(silent).getResultCode(), shadowOf(silent).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        String call = page(main);
        assertTrue(call, call.startsWith("faceDone(\"") && call.endsWith("\")"));
        // Ten characters are cut from the front, the length of faceDone(", and two from the end,
        // the closing quote and bracket. What remains decodes to a 640x480 JPEG.
        byte[] jpeg = Base64.decode(call.substring(10, call.length() - 2), Base64.DEFAULT);
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(640, picture.getWidth());
        assertEquals(480, picture.getHeight());

        // A cancelled result with no intent still answers the page, with an empty string.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("faceDone(\"\")", page(main));
    }

    private static String page(BrowserActivity main) {
        return shadowOf((WebView) main.browserView.getView()).getLastEvaluatedJavascript();
    }
}
