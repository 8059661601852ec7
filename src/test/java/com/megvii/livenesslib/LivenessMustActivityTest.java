/*
 * Drives LivenessMustActivity under Robolectric with shadowed back and front cameras and synthetic
 * NV21 preview frames, checking titles, prompts, camera choice and the result it returns. setUp
 * registers both cameras and a non-empty device id before each test. Settings the activity reads
 * are written to the AppPrefs store before open builds the activity and calls
 * onSurfaceTextureAvailable on it. feed then sends one frame through the preview callback of
 * cameraManager.camera, and outcomes are read from the activity's shadow.
 */
package com.megvii.livenesslib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import app.core.prefs.AppPrefs;
import app.liveness.support.util.LivenessUtil;

@RunWith(RobolectricTestRunner.class)
public class LivenessMustActivityTest {

    @Before
    public void setUp() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // titleFollowsMemberTypeAndInitFailureIsShown blanks this id later to provoke the
        // init-failure toast.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    @Test
    public void faceSeenOnTheFrontCameraReturnsSuccessWithTheBestImage() throws Exception {
        // faceCamera 1 selects the front camera, checked through cameraManager.cameraId;
        // memberType 1 selects the first title and notice pair.
        AppPrefs.getInstance().getStore().putInt("faceCamera", 1);
        AppPrefs.getInstance().getStore().putInt("memberType", 1);
        LivenessMustActivity screen = open();
        assertEquals("服务人员人脸识别", text(screen, R.id.tyTitle));
        assertEquals("面对您自己", text(screen, R.id.noticeMsg2));
        assertEquals(1, screen.cameraManager.cameraId);

        feed(screen, 160);
        // Alternates 20 ms of real sleep with one second of main-looper time, for at most 50
        // rounds, until the activity finishes.
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Success", result.getStringExtra("res"));
        assertEquals("megLive", result.getStringExtra("type"));
        byte[] jpeg = result.getByteArrayExtra("jpeg");
        assertTrue(jpeg.length > 0);
        // The returned JPEG must be byte-for-byte the static LivenessUtil.bestImage.
        assertArrayEquals(jpeg, LivenessUtil.bestImage);
    }

    @Test
    public void noFacePromptsThenTimesOutCanceled() {
        LivenessMustActivity screen = open();
        // Eleven faceless frames leave the face_not_found prompt showing; eleven frames with a
        // face of luma 45 then give face_too_dark.
        for (int i = 0; i < 11; i++) {
            feed(screen, -1);
        }
        assertEquals(screen.getString(R.string.face_not_found), text(screen, R.id.liveness_layout_promptText));
        for (int i = 0; i < 11; i++) {
            feed(screen, 45);
        }
        assertEquals(screen.getString(R.string.face_too_dark), text(screen, R.id.liveness_layout_promptText));

        // After 11 seconds of looper time, even a bright face ends the activity with
        // RESULT_CANCELED instead of a success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        feed(screen, 160);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void cameraSwitchReopensTheOtherCameraAndIsSaved() {
        AppPrefs.getInstance().getStore().putInt("faceCamera", 1);
        LivenessMustActivity screen = open();
        // img_ka switches cameras: the stored faceCamera goes from 1 to 0, and camera 0 is the one
        // opened last.
        screen.findViewById(R.id.img_ka).performClick();
        assertEquals(0, AppPrefs.getInstance().getStore().getInt("faceCamera", -1));
        assertEquals(0, screen.cameraManager.cameraId);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void titleFollowsMemberTypeAndInitFailureIsShown() {
        AppPrefs.getInstance().getStore().putInt("memberType", 2);
        LivenessMustActivity screen = open();
        assertEquals("服务对象人脸识别", text(screen, R.id.tyTitle));
        assertEquals("面对您需要服务的老人", text(screen, R.id.noticeMsg2));

        AppPrefs.getInstance().getStore().putInt("memberType", 0);
        // memberType 0 plus an empty ANDROID_ID give the plain title, hide noticeMsg and show the
        // init-failed toast.
        Settings.Secure.putString(screen.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        screen = open();
        assertEquals("人脸识别", text(screen, R.id.tyTitle));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.noticeMsg).getVisibility());
        assertEquals(screen.getString(R.string.meglive_detect_initfailed), ShadowToast.getTextOfLatestToast());
    }

    private static LivenessMustActivity open() {
        LivenessMustActivity screen = Robolectric.buildActivity(LivenessMustActivity.class).setup().get();
        // SurfaceTexture(0) takes a texture name, not a size; the 720x1280 size is passed
        // separately.
        screen.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        return screen;
    }

    /** One NV21 frame on a black ground; faceLuma < 0 leaves it without a face. */
    private static void feed(LivenessMustActivity screen, int faceLuma) {
        Camera camera = screen.cameraManager.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // side is two-thirds of the shorter preview edge: for a 640x480 preview, side is 320 and
        // the square spans x 160 to 479 and y 80 to 399.
        int w = size.width, h = size.height, side = Math.min(w, h) * 2 / 3;
        // An NV21 frame is a w*h luma plane followed by w*h/2 interleaved chroma bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 0);
        // faceLuma >= 0 in the loop condition skips the whole square when the value is negative.
        for (int y = (h - side) / 2; faceLuma >= 0 && y < (h + side) / 2; y++) {
            Arrays.fill(frame, y * w + (w - side) / 2, y * w + (w + side) / 2, (byte) faceLuma);
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void addCamera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // The facing value is also used as the camera id, so the back camera is id 0 and the front
        // camera id 1, matching faceCamera 0 and 1.
        ShadowCamera.addCameraInfo(facing, info);
    }
}
