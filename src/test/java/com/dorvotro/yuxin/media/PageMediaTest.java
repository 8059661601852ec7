/*
 * Robolectric tests of PageMedia as reached through BrowserActivity's jsBridge. Each bridge call
 * starts a screen for result under a PageMedia request code. The test builds that screen from the
 * captured intent, drives it, hands its result back to main, and reads the javascript the page was
 * then called with. A MockWebServer on loopback answers the STS, audio upload and OSS requests
 * once setUp points AppConstants at it. Native graphics mode makes bitmaps real JPEG bytes whose
 * width survives the round trip.
 */
package com.dorvotro.yuxin.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.Surface;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvotro.yuxin.ui.activity.BrowserActivity;
import com.dorvotro.yuxin.ui.activity.CaptureActivity;
import com.dorvotro.yuxin.ui.activity.ImageSelectActivity;
import com.dorvotro.yuxin.ui.activity.MyCustCamActivity;
import com.dorvotro.yuxin.ui.activity.MyCustCamPhotoActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaRecorder;

import app.core.main.config.AppConstants;
import app.core.prefs.AppPrefs;
import common.kit.dialog.AppDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageMediaTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private BrowserActivity main;

    @Before
    public void setUp() throws Exception {
        // Binding loopback with port 0 takes any free port; the urls below are built from it after
        // start.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        AppConstants.STS_TOKEN_URL = server.url("/sts").toString();
        AppConstants.UPLOAD_AUDIO_URL = server.url("/upload/audio").toString();
        // The endpoint has no bucket in it, yet the PUT path starts with /demo-bucket/, so the
        // bucket is set apart from the endpoint.
        AppConstants.OSS_ENDPOINT = "http://127.0.0.1:" + server.getPort();
        // Stored before main is built; the STS and audio upload requests are expected to send it
        // as the "token" header.
        AppPrefs.getInstance().getStore().putString("worktoken", "tk1");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // One back camera at id 0, mounted at 90 degrees. The preview tests expect display
        // orientation 90 with the display at rotation 0, and 0 with it at 90, that is (90 -
        // rotation) mod 360.
        ShadowCamera.addCameraInfo(0, back);
        // Granting these up front lets the handlers start their screens without a permission
        // request; the file test later denies storage to reach the refusal path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built last, so the camera info, token and permissions are in place before the screen
        // starts.
        main = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", "https://service.example/app/index.html")).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The next screen the page's handler started, checked for its request code. */
    private Intent started(int requestCode) {
        // Idling first runs any start the handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /** The argument the page's function fun last got, waiting up to 10 s for uploads. */
    private String pageGot(String fun) throws Exception {
        WebView view = (WebView) main.browserView.getView();
        // Each of up to 200 rounds advances main-looper time by 50 ms and sleeps 50 ms of real
        // time, about 10 s in all. This lets work outside the main looper finish.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            String js = shadowOf(view).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(fun + "(")) {
                view.evaluateJavascript("0", null); // taken: the next call is seen anew
                // Wrapping the call's argument list in brackets parses it as JSON. For
                // cameraCallback("abc") the substring is "abc" with its quotes, the array is
                // ["abc"], and abc is returned.
                return new JSONArray("[" + js.substring(fun.length() + 1, js.length() - 1) + "]").getString(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("page never got " + fun + ", last: " + shadowOf(view).getLastEvaluatedJavascript());
    }

    private File file(String name, byte[] bytes) throws Exception {
        // Files go in the cache dir under a bare name; the recording tests rely on this to fill
        // the file the recorder was pointed at.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap is enough, since only the decoded width is checked.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private int width(String base64) {
        byte[] jpeg = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth();
    }

    @Test
    public void photoTakenAndPhotoPickedReachThePageAsBase64() throws Exception {
        // A camera-only source goes straight to MyCustCamPhotoActivity, with no choice menu.
        main.jsBridge.cameraCallback("{\"sourceType\":[\"camera\"]}");
        Intent intent = started(PageMedia.REQUEST_CAMERA);
        MyCustCamPhotoActivity camera = Robolectric.buildActivity(MyCustCamPhotoActivity.class, intent).setup().get();
        // onPictureTaken is called directly with the JPEG bytes. The screen finishes with a result
        // that is then delivered to main, and the 64-pixel width shows the page got that image.
        camera.onPictureTaken(jpeg(64, 48), camera.preview.camera);
        assertTrue(camera.isFinishing());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertEquals(64, width(pageGot("cameraCallback")));

        main.jsBridge.cameraCallback("{\"sourceType\":[\"album\"]}");
        intent = started(PageMedia.REQUEST_ALBUM);
        ImageSelectActivity album = Robolectric.buildActivity(ImageSelectActivity.class, intent).setup().get();
        Intent picker = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        shadowOf(album).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file("picked.jpg", jpeg(32, 32)))));
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        assertEquals(32, width(pageGot("cameraCallback")));
    }

    @Test
    public void cameraPreviewFallsBackToNearestRatioAndTapFocuses() {
        // Built without an intent, since only the preview is exercised.
        MyCustCamPhotoActivity screen = Robolectric.buildActivity(MyCustCamPhotoActivity.class).setup().get();
        Camera camera = screen.preview.camera;
        // The window (320x470 here) matches none of the camera's 4:3 sizes.
        screen.preview.surfaceCreated(screen.preview.getHolder());
        // None of the sizes matches the window, so 800x600 is taken as the fallback. The back
        // camera at 90 degrees with the display at 0 gives orientation 90.
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size picture = camera.getParameters().getPictureSize();
        assertEquals(800, picture.width);
        assertEquals(600, picture.height);
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        long now = SystemClock.uptimeMillis();
        // A tap (ACTION_UP at 160,200) asks the camera to autofocus, and focusView reports
        // focusing until the callback arrives.
        screen.focusView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 200, 0));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertTrue(screen.focusView.isFocusing());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertFalse(screen.focusView.isFocusing());
    }

    @Test
    public void cameraPreviewInLandscapeTurnsTheBackCameraAgainstTheDisplay() {
        // The display is rotated 90 degrees before setup, so the back camera gets 90 - 90 = 0.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        MyCustCamPhotoActivity screen = Robolectric.buildActivity(MyCustCamPhotoActivity.class).setup().get();
        screen.preview.surfaceCreated(screen.preview.getHolder());
        assertEquals(0, shadowOf(screen.preview.camera).getDisplayOrientation());
    }

    @Test
    public void videoCallWithBothSourcesOffersTheVideoCamera() {
        // With both sources the handler shows an AppDialog menu instead of starting a screen; its
        // first entry is the camera.
        main.jsBridge.cameraVideoCallback("{\"sourceType\":[\"camera\",\"album\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        AppDialog menu = (AppDialog) ShadowDialog.getLatestDialog();
        TextView camera = (TextView) menu.panel.getChildAt(0);
        assertEquals("相机", camera.getText().toString());
        camera.performClick();
        // The video call's camera entry starts MyCustCamActivity, still under REQUEST_CAMERA.
        assertEquals(MyCustCamActivity.class.getName(), started(PageMedia.REQUEST_CAMERA).getComponent().getClassName());
    }

    @Test
    public void recordedVideoIsUploadedToOssAndThePageGetsItsKey() throws Exception {
        // Two answers are served in order: STS credentials for the OSS upload, then the PUT's ETag
        // and request id.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"accessKeyId\":\"ak\",\"accessKeySecret\":\"sk\","
                + "\"securityToken\":\"st\",\"expiration\":\"2099-01-01T00:00:00Z\"}}"));
        server.enqueue(new MockResponse().setHeader("ETag", "\"E1\"").setHeader("x-oss-request-id", "r1"));
        main.jsBridge.cameraVideoCallback("{\"sourceType\":[\"camera\"]}");
        Intent intent = started(PageMedia.REQUEST_CAMERA);
        MyCustCamActivity screen = Robolectric.buildActivity(MyCustCamActivity.class, intent).setup().get();
        // The first press starts recording; the second stops it and finishes the screen.
        screen.findViewById(com.dorvotro.yuxin.R.id.btn_camera_take).performClick();
        ShadowMediaRecorder recorder = shadowOf(screen.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The shadow recorder writes nothing, so three bytes are put under the output file's name
        // in the cache dir for the upload to send.
        file(new File(recorder.getOutputPath()).getName(), new byte[]{1, 2, 3});
        screen.findViewById(com.dorvotro.yuxin.R.id.btn_camera_take).performClick();
        assertTrue(screen.isFinishing());

        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // The page gets code 1 and the object key. The key is Rec_ plus word characters and .mp4,
        // under workOrder_Sound/Record/.
        JSONObject answer = new JSONObject(pageGot("cameraVideoCallback"));
        assertEquals(1, answer.getInt("code"));
        assertTrue(answer.getString("key").matches("workOrder_Sound/Record/Rec_\\w+\\.mp4"));
        // Requests come off the server in arrival order: first the STS call with the token, then
        // the PUT of the 3-byte file to the bucket path with that key.
        RecordedRequest sts = server.takeRequest();
        assertEquals("tk1", sts.getHeader("token"));
        RecordedRequest put = server.takeRequest();
        assertEquals("PUT", put.getMethod());
        assertEquals("/demo-bucket/" + answer.getString("key"), put.getPath());
        assertEquals(3, put.getBodySize());
    }

    @Test
    public void chosenVideoOverTheMaxIsNotUploaded() throws Exception {
        // max is 1 and the chosen file is 1,048,577 bytes, one more than 1024 * 1024. The page
        // therefore gets code 0, and no request reaches the server.
        main.jsBridge.uploadVideo("{\"fun\":\"onVideo\",\"params\":{\"max\":1}}");
        Intent intent = started(PageMedia.REQUEST_VIDEO);
        assertEquals("video/*", intent.getType());
        File video = file("big.mp4", new byte[1024 * 1024 + 1]);
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals(0, new JSONObject(pageGot("onVideo")).getInt("code"));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void chosenFilesReachThePageAndARefusalCancels() throws Exception {
        main.jsBridge.chooseFile("{\"fun\":\"onFiles\",\"params\":{\"multiple\":true,\"types\":[\"pdf\"],\"max\":1}}");
        Intent intent = started(PageMedia.REQUEST_FILE);
        // multiple:true becomes EXTRA_ALLOW_MULTIPLE on the picker intent.
        assertTrue(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Several picked files arrive as ClipData rather than a single data uri. Both are
        // answered, each with its name and its Base64 content.
        ClipData clip = ClipData.newRawUri("files", Uri.fromFile(file("a.pdf", "hello".getBytes())));
        clip.addItem(new ClipData.Item(Uri.fromFile(file("b.pdf", new byte[]{7}))));
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, chosen);
        JSONObject answer = new JSONObject(pageGot("onFiles"));
        JSONObject first = answer.getJSONArray("files").getJSONObject(0);
        assertEquals("a.pdf", first.getString("name"));
        assertEquals("hello", new String(Base64.decode(first.getString("base64"), Base64.NO_WRAP)));
        assertEquals(2, answer.getJSONArray("files").length());

        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.jsBridge.chooseFile("{\"fun\":\"onFiles2\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // With storage denied, the handler requests permissions instead of opening the picker. The
        // answer is given by calling onRequestPermissionsResult directly, and two denials make the
        // page get msg "cancel".
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("cancel", new JSONObject(pageGot("onFiles2")).getString("msg"));
    }

    @Test
    public void voiceRecordingIsUploadedAndThePageGetsTheAnswer() throws Exception {
        // The upload server's body is passed to the page unchanged as the endRecordCallback
        // argument.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":\"rec.m4a\"}"));
        main.jsBridge.startRecord("");
        // startRecord answers code 1 at once and leaves the recorder in the recording state.
        assertEquals(1, new JSONObject(pageGot("startRecordCallback")).getInt("code"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(main.media.recorder).getState());
        // Gives the recording file two bytes under its own name, since the shadow recorder writes
        // none.
        file(main.media.recording.getName(), new byte[]{9, 9});

        main.jsBridge.endRecord("");
        assertEquals("{\"code\":200,\"data\":\"rec.m4a\"}", pageGot("endRecordCallback"));
        RecordedRequest upload = server.takeRequest();
        assertEquals("/upload/audio", upload.getPath());
        assertEquals("tk1", upload.getHeader("token"));
        // The file is sent in a multipart part named "mp3", under the recording's own file name.
        assertTrue(upload.getBody().readUtf8().contains("name=\"mp3\"; filename=\"" + main.media.recording.getName() + "\""));
    }

    @Test
    public void qrCodeInThePreviewReachesThePage() throws Exception {
        main.jsBridge.scanQrCodeCallback("");
        Intent intent = started(PageMedia.REQUEST_QR);
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        Camera.Size size = scan.preview.camera.getParameters().getPreviewSize();
        // The QR code is drawn as a square whose side is the preview's height, at the left of the
        // frame.
        BitMatrix qr = new QRCodeWriter().encode("ORDER-42", BarcodeFormat.QR_CODE, size.height, size.height);
        // A YUV 4:2:0 frame holds width*height luminance bytes, then half as many chroma bytes. A
        // 640x480 preview would give 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is drawn: dark modules are 0 and everything else is
                // 255, including the columns right of the square. The chroma bytes stay zero.
                frame[y * size.width + x] = (byte) (x < size.height && qr.get(x, y) ? 0 : 255);
            }
        }
        // Delivering the frame to the preview callback decodes it and finishes the scan screen
        // with the text as its result.
        shadowOf(scan.preview.camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        assertEquals("ORDER-42", pageGot("scanQrCodeCallback"));
    }
}
