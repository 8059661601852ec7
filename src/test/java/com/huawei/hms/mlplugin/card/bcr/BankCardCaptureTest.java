/*
 * Exercises bank-card capture under Robolectric. A page starts MLBcrCapture, which opens
 * CaptureActivity. The test brings up the preview surface by hand and feeds NV21 preview frames
 * through the shadow camera. Each frame is a white image, optionally with a QR code drawn by
 * IdCardCaptureTest's helpers, and the asserted card fields are those of the QR payload. Outcome
 * records the callbacks. Loops alternate frames with settle, which sleeps briefly and then idles
 * the main looper so results posted from other threads are delivered.
 */
package com.huawei.hms.mlplugin.card.bcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.webkit.WebView;

import com.dorvotro.yuxin.ui.activity.BrowserActivity;
import com.huawei.hms.mlplugin.card.icr.cn.IdCardCaptureTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class BankCardCaptureTest {
    private final Outcome outcome = new Outcome();
    private ActivityController<CaptureActivity> controller;

    @Before
    public void setUp() {
        // MLBcrCapture is a singleton, so its state is reset after any earlier test.
        MLBcrCapture.getInstance().hasActivity = false;
        MLBcrCapture.getInstance().callback = null;
    }

    @Test
    public void pageScanReadsTheCardAfterAnUnreadableFrame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent().putExtra("url", "https://service.example/app/index.html");
        // The page's bridge call bankCardCallback("{}") starts a scan the way the web page would.
        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        main.jsBridge.bankCardCallback("{}");
        settle();
        CaptureActivity screen = open(shadowOf(main).getNextStartedActivity());
        Camera camera = camera(screen);

        // a blank frame holds no card: the screen asks for the next frame
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        // Up to 100 rounds, the test waits for the camera manager's private frameRequested flag,
        // read by reflection. The flag shows that the blank frame was rejected and another preview
        // frame was asked for.
        for (int i = 0; i < 100 && !ReflectionHelpers.<Boolean>getField(screen.cameraManager, "frameRequested"); i++) {
            settle();
        }
        assertTrue(ReflectionHelpers.<Boolean>getField(screen.cameraManager, "frameRequested"));
        byte[] card = frame(camera, "{\"number\":\"6222020200112233445\",\"expire\":\"2029-12\"}");
        // The card frame is fed again each round, up to 100 rounds, until the screen finishes.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            shadowOf(camera).invokePreviewCallback(card);
            settle();
        }
        // The result reaches the web page as JavaScript calling bankCardCallback with a JSON
        // string holding code 1 and the scanned fields; the quotes are escaped once for JavaScript
        // and again for Java.
        assertEquals("bankCardCallback(\"{\\\"code\\\":1,\\\"number\\\":\\\"6222020200112233445\\\",\\\"expire\\\":\\\"2029-12\\\"}\")",
                shadowOf((WebView) main.browserView.getView()).getLastEvaluatedJavascript());
    }

    @Test
    public void serialNumberIsReadAndAFrameTheEngineCannotTakeFails() throws Exception {
        // A TYPE_SN configuration reads a serial number, which is reported through onSnSuccess.
        MLBcrCapture capture = MLBcrCaptureFactory.getInstance()
                .getBcrCapture(new MLBcrCaptureConfig.Factory().setCardType(MLBcrCaptureConfig.TYPE_SN).create());
        CaptureActivity screen = start(capture);
        Camera camera = camera(screen);
        byte[] sn = frame(camera, "SN0123456789");
        for (int i = 0; i < 100 && outcome.sn == null; i++) {
            shadowOf(camera).invokePreviewCallback(sn);
            settle();
        }
        assertEquals("SN0123456789", outcome.sn.getNumber());
        assertTrue(screen.isFinishing());
        // The first screen is fully torn down before the same capture object is reused with a
        // default configuration.
        controller.pause().stop().destroy();

        capture.setConfig(new MLBcrCaptureConfig.Factory().create());
        screen = start(capture);
        for (int i = 0; i < 100 && outcome.failure == 0; i++) {
            // Sixteen zero bytes are far shorter than a preview frame. The engine must report -1
            // through onFailure, and onSuccess must never fire.
            shadowOf(camera(screen)).invokePreviewCallback(new byte[16]);
            settle();
        }
        assertEquals(-1, outcome.failure);
        assertNull(outcome.card);
    }

    @Test
    @Config(shadows = BrokenCamera.class)
    public void aCameraThatCannotOpenReports10101() throws Exception {
        CaptureActivity screen = start(MLBcrCaptureFactory.getInstance().getBcrCapture(new MLBcrCaptureConfig.Factory().create()));
        assertEquals(10101, outcome.failure);
        assertTrue(screen.isFinishing());
    }

    /**
     * Starts the capture from a plain Activity and opens the CaptureActivity it asked for.
     */
    private CaptureActivity start(MLBcrCapture capture) throws InterruptedException {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        capture.captureFrame(page, outcome);
        return open(shadowOf(page).getNextStartedActivity());
    }

    /**
     * Builds the screen from the intent, then calls surfaceCreated on every callback registered
     * with the preview's holder, which Robolectric never does on its own.
     */
    private CaptureActivity open(Intent intent) throws InterruptedException {
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(CaptureActivity.class, intent);
        CaptureActivity screen = controller.setup().get();
        for (android.view.SurfaceHolder.Callback callback : shadowOf(screen.previewView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(screen.previewView.getHolder());
        }
        settle();
        return screen;
    }

    /**
     * The camera manager keeps its Camera in a private field named camera.
     */
    private static Camera camera(CaptureActivity screen) {
        return ReflectionHelpers.getField(screen.cameraManager, "camera");
    }

    private static void settle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A camera frame (NV21): white, with the card's QR code in the middle when there is a payload.
     */
    private static byte[] frame(Camera camera, String payload) throws Exception {
        // The frame is sized to the camera's preview size, so its byte count matches what the
        // screen expects. The QR side is 3/4 of the shorter edge, centred: a 640x480 preview gives
        // a side of 360 placed at (140, 60).
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap image = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        if (payload != null) {
            int side = Math.min(size.width, size.height) * 3 / 4;
            IdCardCaptureTest.drawQr(image, payload, (size.width - side) / 2, (size.height - side) / 2, side);
        }
        return IdCardCaptureTest.toNv21(image);
    }

    @Implements(Camera.class)
    public static class BrokenCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("camera in use");
        }
    }

    /**
     * Keeps the last result of each kind. A cancel is ignored, and a denial fails the test at
     * once.
     */
    private static class Outcome implements MLBcrCapture.Callback {
        MLBcrCaptureResult card;
        MLSnCaptureResult sn;
        /**
         * Stays 0 until onFailure runs, which is what the failure loops wait on.
         */
        int failure;

        @Override
        public void onSuccess(MLBcrCaptureResult result) {
            card = result;
        }

        @Override
        public void onSnSuccess(MLSnCaptureResult result) {
            sn = result;
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void onFailure(int retCode) {
            failure = retCode;
        }

        @Override
        public void onDenied() {
            throw new AssertionError("capture screen did not open");
        }
    }
}
