/*
 * Exercises a sample liveness app under Robolectric: permission gating on the menu, the camera
 * lifecycle without a licence, the interactive and colour flows run to their result, online
 * reaction and compare requests answered by a MockWebServer, the result and settings screens, and
 * redraw scheduling in the verifying spinner. prepare registers two shadow cameras, runs AsyncTask
 * work in the calling thread and saves the mock server as the online URL. behindLicence wires a
 * detector into a screen by hand. feed pushes synthetic frames through the camera shadow, and
 * settle and waitFor drain the detector thread's looper together with the main one.
 */
package com.sensetime.liveness.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.sensetime.liveness.sample.base.BaseLivenessActivity;
import com.sensetime.liveness.sample.module.ColorActivity;
import com.sensetime.liveness.sample.module.InteractiveActivity;
import com.sensetime.liveness.sample.module.MainActivity;
import com.sensetime.liveness.sample.module.ResultActivity;
import com.sensetime.liveness.sample.module.SettingsActivity;
import com.sensetime.liveness.sample.module.SilentActivity;
import com.sensetime.liveness.sample.utils.PreferenceUtil;
import com.sensetime.liveness.sample.utils.SourceManager;
import com.sensetime.liveness.sample.widget.finder.childs.VerifyView;
import com.sensetime.ssidmobile.sdk.liveness.LivenessDetector;
import com.sensetime.ssidmobile.sdk.liveness.OnLivenessListener;
import com.sensetime.ssidmobile.sdk.liveness.STLiveness;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.observers.TestObserver;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class LivenessSampleTest {

    /**
     * feed builds every frame as 640x480 NV21, whatever preview size the camera reports.
     */
    private static final int W = 640, H = 480;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One server per test instance, started through prepare in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        prepare(server);
    }

    /** Front and back cameras, AsyncTasks run in place, the online server at server (started here). */
    public static void prepare(MockWebServer server) throws Exception {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            // Id 0 is the back camera, orientation 90; id 1 is the front camera, orientation 270.
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Runnable::run makes work handed to the AsyncTask executor run at once in the calling
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.start();
        // refusedReactionEndsInItsCode appends its request path to this saved URL.
        PreferenceUtil.saveOnlineUrl(server.url("/kliveness/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void idle() {
        // Runs the main-looper tasks that are already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends BaseLivenessActivity> T open(Class<T> type) {
        // setup() takes the activity through create, start and resume; idle then runs what those
        // steps posted.
        T screen = Robolectric.buildActivity(type).setup().get();
        idle();
        return screen;
    }

    /** Gets the screen past the refused licence the way the SDK's own test does: a detector already created. */
    public static void behindLicence(BaseLivenessActivity screen) {
        // The detector is created and attached to the dispatcher, with the screen as its listener,
        // before dispatchInit(0) reports initialisation; settle then drains what that posted.
        STLiveness liveness = new STLiveness();
        screen.mSTLiveness = liveness;
        liveness.mLivenessDetector = new LivenessDetector();
        liveness.mEventDispatcher.attach(screen, liveness.mLivenessDetector);
        liveness.mEventDispatcher.setLivenessListener((OnLivenessListener) screen);
        liveness.mLivenessDetector.mMainHandler = new Handler(Looper.getMainLooper());
        liveness.mLivenessDetector.hand = 1;
        liveness.mEventDispatcher.dispatchInit(0);
        settle(screen);
    }

    private static void settle(BaseLivenessActivity screen) {
        // Three rounds alternate between the detector thread's looper and the main looper, so a
        // message passed back and forth between them a few times still gets delivered.
        for (int i = 0; i < 3; i++) {
            shadowOf(screen.mSTLiveness.mLivenessDetector.mLivenessExecuteQueue.thread.getLooper()).idle();
            idle();
        }
    }

    /** Frames through the shadowed camera: NV21, black but for a bright 160x160 face at (x, 160). */
    public static void feed(BaseLivenessActivity screen, int... xs) {
        for (int x : xs) {
            // 640 * 480 * 3 / 2 = 460800 bytes: 307200 luma then 153600 chroma, all zero except
            // for the face.
            byte[] frame = new byte[W * H * 3 / 2];
            for (int row = 160; row < 320; row++) {
                // Rows 160 to 319 get luma 128 in columns x to x+159; x can be at most 480 for the
                // square to stay in the row.
                Arrays.fill(frame, row * W + x, row * W + x + 160, (byte) 128);
            }
            shadowOf(screen.mSenseCamera.mCamera).invokePreviewCallback(frame);
            settle(screen);
        }
    }

    public static void waitFor(BaseLivenessActivity screen, java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of a 20 ms sleep, a settle and 100 ms of main-looper time; on timeout
        // it returns quietly and the caller's assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            settle(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private Intent next() {
        // Pops the next intent started from the application, or null if none is pending.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void menuShowsVersionAndOpensScreensOnlyWithPermissions() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(menu.getString(R.string.appVersion, "3.3.2"), ((TextView) menu.findViewById(R.id.txt_version)).getText());

        menu.findViewById(R.id.option_color).performClick();
        // Before permissions are granted, a click starts a permission request instead of a screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        menu.onRequestPermissionsResult(MainActivity.Option.COLOR, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(menu.getString(R.string.toastPermissionFail), ShadowToast.getTextOfLatestToast());
        // an interrupted request answers with no results: refused as well, no screen opens
        menu.onRequestPermissionsResult(MainActivity.Option.COLOR, new String[0], new int[0]);
        assertNull(next());
        // Each of the two refusals showed a toast.
        assertEquals(2, ShadowToast.shownToastCount());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // ids and screens are parallel arrays: the button at index i must start the activity at
        // index i.
        int[] ids = {R.id.option_silent, R.id.option_color, R.id.option_interactive, R.id.setting};
        Class<?>[] screens = {SilentActivity.class, ColorActivity.class, InteractiveActivity.class, SettingsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            menu.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void withoutLicenceTheCameraRunsWhileShownButNoFrameIsChecked() {
        Robolectric.buildActivity(MainActivity.class).setup(); // the menu sets up the sample's toasts
        ActivityController<SilentActivity> controller = Robolectric.buildActivity(SilentActivity.class).setup();
        idle();
        SilentActivity silent = controller.get();
        assertNotNull(silent.mSenseCamera.mCamera);
        assertFalse(silent.isInput);
        // Pausing releases the camera and resuming opens it again.
        controller.pause();
        assertNull(silent.mSenseCamera.mCamera);
        controller.resume();
        assertNotNull(silent.mSenseCamera.mCamera);
        open(InteractiveActivity.class);
        idle();
        // Without a licence, opening InteractiveActivity ends in a toast carrying code=100.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("code=100"));
    }

    @Test
    public void interactiveAndColourRunBehindTheLicenceToTheResult() throws Exception {
        // MockWebServer answers the first request the flow sends with this success body, code
        // 0000.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"msg\":\"ok\",\"data\":\"AQ==\"}"));
        InteractiveActivity interactive = open(InteractiveActivity.class);
        behindLicence(interactive);
        // Two frames with the face at x=100 bring up the blink prompt in mTxtStage.
        feed(interactive, 100, 100);
        assertEquals(interactive.getString(R.string.common_blink_description), interactive.mTxtStage.getText());
        // The face jumps 200 pixels between x=300 and x=100 across eight frames, then waitFor runs
        // until the screen finishes.
        feed(interactive, 300, 300, 100, 100, 300, 300, 100, 100);
        waitFor(interactive, interactive::isFinishing);
        // resultCode 0 is the code that resultShowsIconAndMessageForEachCodeAndGoHomeFinishes maps
        // to resultSuccess.
        assertEquals(0, ((ResultActivity.Result) next().getParcelableExtra(ResultActivity.EXTRA_RESULT)).resultCode);

        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"msg\":\"ok\",\"data\":\"AQ==\"}"));
        ColorActivity colour = open(ColorActivity.class);
        behindLicence(colour);
        // Nine frames, then two seconds of main-looper time, then one more frame bring the colour
        // flow to its result.
        feed(colour, 100, 300, 300, 100, 100, 300, 300, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        feed(colour, 100);
        waitFor(colour, colour::isFinishing);
        assertEquals(0, ((ResultActivity.Result) next().getParcelableExtra(ResultActivity.EXTRA_RESULT)).resultCode);
    }

    @Test
    public void refusedReactionEndsInItsCode() throws Exception {
        // Code 1001 with empty data is a refusal; the observer must fail with a message naming
        // that code.
        server.enqueue(new MockResponse().setBody("{\"code\":\"1001\",\"msg\":\"bad\",\"data\":\"\"}"));
        TestObserver<String> refused = SourceManager.getInstance()
                .postReaction(PreferenceUtil.getOnlineUrl() + "/v2/onlineReaction", new byte[]{1}).test();
        // Polls for at most 200 rounds of 20 ms until the error arrives.
        for (int i = 0; i < 200 && refused.errorCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        refused.assertError(e -> e.getMessage().contains("Code:1001"));
    }

    @Test
    public void compareSendsBothFacesOverHttps() throws Exception {
        // The compare body nests result as an array under data; the assertion reads the pass flag
        // of its first entry.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0000\",\"msg\":\"ok\",\"data\":{\"result\":[{\"pass\":true}]}}"));
        List<HttpUrl> asked = new ArrayList<>();
        OkHttpClient client = new OkHttpClient();
        SourceManager sources = SourceManager.getInstance();
        SourceManager.DefakeService service = sources.defakeService;
        // the compare server's address is a placeholder: its requests are answered by server
        sources.defakeService = new Retrofit.Builder().baseUrl(sources.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callFactory(request -> {
                    // Records the URL as the service built it, https scheme included, then sends
                    // the request with the same encoded path to the mock server.
                    asked.add(request.url());
                    return client.newCall(request.newBuilder().url(server.url(request.url().encodedPath())).build());
                }).build().create(SourceManager.DefakeService.class);
        // finally puts the original defakeService back on the SourceManager singleton, even if an
        // assertion fails.
        try {
            TestObserver<SourceManager.CompareResponse> compared = sources.compare(new byte[]{1}, new byte[]{2}).test();
            for (int i = 0; i < 200 && compared.valueCount() == 0 && compared.errorCount() == 0; i++) {
                Thread.sleep(20);
                idle();
            }
            compared.assertValue(response -> response.compareResults[0].pass);
        } finally {
            sources.defakeService = service;
        }
        // The service built an https request, even though the mock server answered it over plain
        // http.
        assertEquals("https", asked.get(0).scheme());
        // The service's path is kept on redirection, so the mock server saw
        // /kface/v2/compareImages.
        assertEquals("/kface/v2/compareImages", server.takeRequest().getPath());
    }

    @Test
    public void resultShowsIconAndMessageForEachCodeAndGoHomeFinishes() {
        // codes and messages are parallel arrays; 12345 matches none of the other codes and shows
        // the cancel message.
        int[] codes = {0, 408, 101, 6002, 111, 12345};
        int[] messages = {R.string.resultSuccess, R.string.resultFailTimeOut, R.string.resultFailLicense,
                R.string.resultFailLost, R.string.resultFailColorTimeOut, R.string.resultCancel};
        for (int i = 0; i < codes.length; i++) {
            ResultActivity.Result result = new ResultActivity.Result();
            result.resultCode = codes[i];
            ResultActivity screen = Robolectric.buildActivity(ResultActivity.class,
                    new Intent().putExtra(ResultActivity.EXTRA_RESULT, result)).setup().get();
            TextView message = screen.findViewById(R.id.resultMessage);
            assertEquals(screen.getString(messages[i]), message.getText());
            // Of these six cases, only success (i == 0) shows black text; the other five show
            // 0xFFE91E63.
            assertEquals(i == 0 ? 0xFF000000 : 0xFFE91E63, message.getCurrentTextColor());
            screen.dismissProgress(); // no progress was shown: nothing to dismiss
            screen.findViewById(R.id.goHome).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void settingsSaveOnPauseSkipBlankNumbersAndRecoverDefaults() {
        // The controller is kept so that pause and resume can be driven, since the values are read
        // back after each pause.
        org.robolectric.android.controller.ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        TabLayout tabs = settings.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        // Tab 1's fields are looked up after it is selected and the looper idled.
        tabs.getTabAt(1).select();
        idle();
        EditText url = settings.findViewById(R.id.edit_online_url);
        // The trailing slash is dropped when saved, as the assertion after pause shows.
        url.setText("http://127.0.0.1:1/other/");
        ((EditText) settings.findViewById(R.id.edit_defake_time_out_millis)).setText("");
        tabs.getTabAt(4).select();
        idle();
        EditText blur = settings.findViewById(R.id.edit_threshold_blur);
        blur.setText("0.3");
        ((EditText) settings.findViewById(R.id.edit_threshold_liveness)).setText("");
        ((EditText) settings.findViewById(R.id.edit_motion_time_out_millis)).setText("5000");
        // On pause the blank numeric fields are not stored, while the blur threshold 0.3 and the
        // motion timeout 5000 are.
        controller.pause();
        assertEquals("http://127.0.0.1:1/other", PreferenceUtil.getOnlineUrl());
        assertEquals(0.3f, PreferenceUtil.getQualityConfig().blurThreshold, 0);
        assertEquals(5000, PreferenceUtil.getMotionTimeOutMillis());

        controller.resume();
        // btn_recover restores the defaults, which the next pause saves; the blur threshold goes
        // back to 0.44.
        settings.findViewById(R.id.btn_recover).performClick();
        controller.pause();
        assertEquals(0.44f, PreferenceUtil.getQualityConfig().blurThreshold, 0);
    }

    @Test
    public void verifyingSpinnerKeepsOneRedrawPendingWhateverElseDrawsIt() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the anonymous subclass count calls to invalidate.
        int[] redraws = {0};
        VerifyView spinner = new VerifyView(host) {
            @Override
            public void invalidate() {
                redraws[0]++;
                super.invalidate();
            }
        };
        host.setContentView(spinner);
        idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        spinner.draw(canvas);
        spinner.draw(canvas); // as after a mask colour change
        // The count restarts here, so only redraws fired by the looper count.
        redraws[0] = 0;
        // Advances the clock by 20000 * SPEED / 3600 ms, for example 200 ms if SPEED were 36;
        // exactly one redraw must fire in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000 * spinner.SPEED / 3600));
        assertEquals(1, redraws[0]);
    }
}
