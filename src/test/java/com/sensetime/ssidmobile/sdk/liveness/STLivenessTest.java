/*
 * Tests the liveness SDK under Robolectric: the config builders and the codes their check()
 * throws, failures reported by init(), and full detection runs fed with synthetic NV21 frames.
 * Most tests get a detector from created() and drive it with feed(), which hands each frame to
 * input() and then runs the detector's queue-thread looper and the main looper in alternation. The
 * Screen listener appends every callback to a list, so the tests can assert exact order and
 * repeats. Its onInit applies the configs and calls start(), so setting mode, motion, silent or
 * online before created() decides how the run behaves.
 */
package com.sensetime.ssidmobile.sdk.liveness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.sensetime.ssidmobile.sdk.liveness.constants.STColor;
import com.sensetime.ssidmobile.sdk.liveness.model.Location;
import com.sensetime.ssidmobile.sdk.liveness.model.STException;
import com.sensetime.ssidmobile.sdk.liveness.model.STResult;
import com.sensetime.ssidmobile.sdk.liveness.model.STResultImage;
import com.sensetime.ssidmobile.sdk.liveness.model.STSignedData;
import com.sensetime.ssidmobile.sdk.liveness.model.config.DetectorConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.ModelsConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.MotionConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.QualityConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.SilentConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class STLivenessTest {

    /**
     * Size of every synthetic frame and of the target rect; face() sizes its NV21 buffer from it,
     * 64 * 48 * 3 / 2 = 4608 bytes.
     */
    private static final int W = 64, H = 48;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Listener set up as the sample's screens do: configs, online source and start() in onInit. */
    private static class Screen implements OnLivenessListener, OnOnlineDataSourceListener, OnColorListener {
        /**
         * Must be assigned before init() or dispatchInit(), because onInit calls straight back
         * into it.
         */
        STLiveness liveness;
        /**
         * Detector mode given in onInit: 2 by default, 4 in the colour test, 1 in the silent
         * timeout case.
         */
        int mode = 2;
        /**
         * Default motion list {1, 8}; with it the interactive test records stages 1, 1, 8, 32.
         */
        MotionConfig motion = new MotionConfig.Builder().setMotions(new int[]{1, 8}).build();
        SilentConfig silent = new SilentConfig.Builder().setMinDurationMillis(0).build();
        /**
         * When false no online source is set, as in the colour test, which gets its result with no
         * upload.
         */
        boolean online = true;
        /**
         * Each callback appends its argument, so both order and repeats can be checked; colors
         * takes the colour and colorEvents the start, index/count and end marks.
         */
        final List<Integer> inits = new ArrayList<>(), stages = new ArrayList<>(), qualities = new ArrayList<>(),
                counts = new ArrayList<>(), colors = new ArrayList<>();
        final List<String> colorEvents = new ArrayList<>();
        /**
         * The fields from here on hold only the latest value and are overwritten on each call;
         * result stays null until onResult runs.
         */
        Location[] rect;
        STResult result;
        STResultImage image;
        STSignedData signed;
        byte[] uploaded;
        /**
         * Kept from uploadData so the test can play the server by calling it.
         */
        OnlineCallback callback;

        @Override
        public void onInit(STResult result) {
            // Every code is recorded, failures included, before deciding whether to go on.
            inits.add(result.code);
            // A failed init gets no configs and no start(), so the test sees only the code.
            if (result.code != 0) {
                return;
            }
            liveness.setQualityConfig(new QualityConfig.Builder().build());
            liveness.setMotionConfig(motion);
            liveness.setSilentConfig(silent);
            liveness.setColorListener(this);
            if (online) {
                liveness.setOnlineDataSource(this);
            }
            liveness.setDetectorMode(mode);
            // The target rect covers the whole 64x48 frame.
            liveness.setTargetRect(new Rect(0, 0, W, H));
            // start() comes after every setter, so the run begins with this screen's mode,
            // configs, listeners and rect.
            liveness.start();
        }

        @Override
        public void onUpdateStage(int stage) {
            stages.add(stage);
        }

        @Override
        public void onUpdateQualityStatus(int status) {
            qualities.add(status);
        }

        @Override
        public void onUpdateFaceCount(int count) {
            counts.add(count);
        }

        @Override
        public void onUpdateFaceRect(Location[] locations) {
            rect = locations;
        }

        @Override
        public void onResult(STResult result, STResultImage image, STResultImage cropImage,
                             STResultImage[] images, STSignedData signedData) {
            this.result = result;
            this.image = image;
            this.signed = signedData;
        }

        @Override
        public void uploadData(byte[] data, OnlineCallback callback) {
            uploaded = data;
            this.callback = callback;
        }

        @Override
        public void onStart() {
            colorEvents.add("start");
        }

        @Override
        public void onUpdateColor(int color, int index, int count) {
            colors.add(color);
            colorEvents.add(index + "/" + count);
        }

        @Override
        public void onEnd() {
            colorEvents.add("end");
        }
    }

    @After
    public void tearDown() {
        // The logger is static, so it is cleared after each test; otherwise one test's log list
        // would go on catching the next test's messages.
        STLiveness.setLogger(null);
    }

    private static ModelsConfig.Builder models() {
        // Sets every model path except colour; the builder test adds colour itself and nulls the
        // liveness path to make check() fail.
        return new ModelsConfig.Builder().setHunterModelPath("h").setAugustModelPath("a").setAlignModelPath("al")
                .setHeadPoseModelPath("hp").setPageantModelPath("p").setEyeStateModelPath("e").setLivenessModelPath("l");
    }

    /**
     * Runs a check that must throw STException and returns that exception's code. If the check
     * returns normally the test fails, and the return after fail() is never reached because fail
     * throws. Exceptions of other types propagate.
     */
    private static int code(Runnable check) {
        try {
            check.run();
        } catch (STException e) {
            return e.getCode();
        }
        fail("no STException");
        return -1;
    }

    @Test
    public void buildersBuildAndChecksRejectMissingLicenceModelsAndMotions() {
        final ModelsConfig models = models().setColorModelPath("c").build();
        assertEquals("hp", models.headPoseModelPath);
        assertEquals("c", models.colorModelPath);
        DetectorConfig config = new DetectorConfig.Builder().setLicenseContent("lic").setModelsConfig(models).build();
        assertTrue(config.check());
        MotionConfig motion = new MotionConfig.Builder().setReadyTimeoutMillis(5).setMotionTimeoutMillis(6)
                .setMotions(new int[]{2, 4}).build();
        assertEquals(5, motion.getReadyTimeoutMillis());
        assertArrayEquals(new int[]{2, 4}, motion.getMotions());
        // A delta of 0 asks for exactly the float that was stored.
        assertEquals(0.3f, new QualityConfig.Builder().setBlurThreshold(0.3f).build().blurThreshold, 0);

        // An empty licence fails check() with 100, while a missing model path gives 2000.
        assertEquals(100, code(() -> new DetectorConfig.Builder().setLicenseContent("").setModelsConfig(models).build().check()));
        assertEquals(2000, code(() -> new DetectorConfig.Builder().setLicenseContent("lic")
                .setModelsConfig(models().setLivenessModelPath(null).build()).build().check()));
        // A motion list containing 3 is rejected with 2000, where {2, 4} above and the default {1,
        // 8} pass; a zero motion timeout also gives 2000.
        assertEquals(2000, code(() -> new MotionConfig.Builder().setMotions(new int[]{1, 3}).build().check()));
        assertEquals(2000, code(() -> new MotionConfig.Builder().setMotionTimeoutMillis(0).build().check()));
    }

    @Test
    public void initReportsBadConfigAndRefusedLicence() {
        assertEquals("3.3.2", STLiveness.getVersion());
        assertTrue(STLiveness.isLoadLLVM);
        final List<String> logs = new ArrayList<>();
        // Collects message text only; the priority is dropped.
        STLiveness.setLogger((priority, msg) -> logs.add(msg));

        Screen screen = new Screen();
        screen.liveness = new STLiveness();
        // With an empty licence, onInit reports 100 at once: the assertion runs before any looper
        // is idled.
        screen.liveness.init(app, new DetectorConfig.Builder().setLicenseContent("").setModelsConfig(models().build()).build(), screen);
        assertEquals(Arrays.asList(100), screen.inits);

        // A non-empty licence is passed on and refused. onInit is not called again; the refusal
        // comes through onResult with 6037 once the main looper runs, and the detector is left
        // invalid.
        screen.liveness.init(app, new DetectorConfig.Builder().setLicenseContent("any licence").setModelsConfig(models().build()).build(), screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(100), screen.inits);
        assertEquals(6037, screen.result.code);
        assertFalse(screen.liveness.mLivenessDetector.isValid());
        // logs.get(0) relies on the refusal being the first message logged since setLogger.
        assertTrue(logs.get(0).contains("license refused"));
        screen.liveness.destroy();
    }

    /** The detector in the state init() leaves it in once the engine has accepted a licence. */
    private STLiveness created(Screen screen) {
        STLiveness liveness = new STLiveness();
        screen.liveness = liveness;
        // Sets by hand what init would set: a new detector, the dispatcher attached to it with
        // this listener, a main-thread handler and hand = 1. dispatchInit(0) then lets
        // Screen.onInit configure the detector and start it.
        liveness.mLivenessDetector = new LivenessDetector();
        liveness.mEventDispatcher.attach(app, liveness.mLivenessDetector);
        liveness.mEventDispatcher.setLivenessListener(screen);
        liveness.mLivenessDetector.mMainHandler = new Handler(Looper.getMainLooper());
        liveness.mLivenessDetector.hand = 1;
        liveness.mEventDispatcher.dispatchInit(0);
        // Lets start() take effect on both loopers before any frame is fed.
        settle(liveness);
        return liveness;
    }

    private static void settle(STLiveness liveness) {
        // Three rounds, each idling the queue thread and then the main looper, so a task posted
        // from one looper to the other and back still runs before this returns.
        for (int i = 0; i < 3; i++) {
            shadowOf(liveness.mLivenessDetector.mLivenessExecuteQueue.thread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void feed(STLiveness liveness, byte[]... frames) {
        for (byte[] frame : frames) {
            // Each frame is settled before the next goes in, so its callbacks land in the lists
            // before the following frame's callbacks.
            liveness.input(frame, 3, W, H, 0);
            settle(liveness);
        }
    }

    /** NV21 frame, black but for a 16x16 face of the given brightness at (x, y). */
    private static byte[] face(int x, int y, int luma) {
        // NV21 holds W*H luma bytes followed by W*H/2 interleaved chroma bytes; only the luma
        // plane is painted, and chroma stays 0.
        byte[] frame = new byte[W * H * 3 / 2];
        // A luma of 0 paints nothing, which makes face(0, 0, 0) an all-black frame. x + 16 must
        // stay within 64 and y + 16 within 48.
        for (int row = y; row < y + 16 && luma > 0; row++) {
            // Row r of the square starts at index r * W + x; for face(10, 10, 128) the first row
            // fills indices 650 to 665. The value 128 is stored as the signed byte -128.
            Arrays.fill(frame, row * W + x, row * W + x + 16, (byte) luma);
        }
        return frame;
    }

    @Test
    public void interactiveFlowWalksMotionsThenOnlineAnswerGivesSignedResult() {
        Screen screen = new Screen();
        STLiveness liveness = created(screen);
        byte[] a = face(10, 10, 128), b = face(30, 10, 128);

        // Black frame, dim face, bright face: counts are 0, 1, 1. The black frame adds no quality
        // status, the face at luma 40 gives 14 and the one at 128 gives 0.
        feed(liveness, face(0, 0, 0), face(10, 10, 40), a);
        assertEquals(Arrays.asList(0, 1, 1), screen.counts);
        assertEquals(Arrays.asList(14, 0), screen.qualities);
        assertEquals(26f, screen.rect[1].x, 0);
        // restart() is settled before the next frames so that they reach the restarted run.
        liveness.restart();
        settle(liveness);
        // a and b differ only in the face's x position (10 against 30); moving between them and
        // back gives the four stages asserted below.
        feed(liveness, a, b, b, a, a);
        assertEquals(Arrays.asList(1, 1, 8, 32), screen.stages);
        assertEquals(Arrays.asList(0), screen.inits);
        // The uploaded bytes have the same content as a, the last frame fed.
        assertArrayEquals(a, screen.uploaded);
        // No result arrives until the online callback is answered.
        assertEquals(null, screen.result);

        // Any reply bytes will do here; the result only shows up after the settle that follows.
        screen.callback.call(new byte[]{1});
        settle(liveness);
        assertEquals(0, screen.result.code);
        assertEquals(W, BitmapFactory.decodeByteArray(screen.image.jpeg, 0, screen.image.jpeg.length).getWidth());
        assertTrue(screen.signed.data.contains("\"code\":0"));
        assertEquals(64, screen.signed.sign.length());

        // The thread is read before destroy() so that it can still be joined after teardown. The
        // join waits up to 5 s, and the assertion then requires that the thread has ended.
        Thread queue = liveness.mLivenessDetector.mLivenessExecuteQueue.thread;
        liveness.destroy();
        assertNotNull(queue);
        try {
            queue.join(5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertFalse(queue.isAlive());
    }

    @Test
    public void colourModeCyclesColoursBeforeTheResult() {
        Screen screen = new Screen();
        screen.mode = 4;
        // With no online source, the result comes without any upload step.
        screen.online = false;
        STLiveness liveness = created(screen);
        byte[] a = face(10, 10, 128), b = face(30, 10, 128);

        feed(liveness, a, b, b, a, a);
        assertEquals(null, screen.result);
        // The colours advance only on main-looper time: 2 s of fake clock steps through all four,
        // and one more frame then yields the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Arrays.asList(STColor.BLUE, STColor.GREEN, STColor.RED, STColor.YELLOW), screen.colors);
        feed(liveness, a);
        assertEquals(0, screen.result.code);
        assertEquals(Arrays.asList(64, 1, 2), screen.stages);
        // The colour listener sees start, then index/count for each of the 4 colours, then end.
        assertEquals(Arrays.asList("start", "0/4", "1/4", "2/4", "3/4", "end"), screen.colorEvents);

        // left before the first colour shows: the destroyed engine is given no colour
        Screen left = new Screen();
        left.mode = 4;
        left.online = false;
        STLiveness leaving = created(left);
        // Held before destroy() so its mCurrentColor can still be read afterwards.
        LivenessDetector detector = leaving.mLivenessDetector;
        leaving.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, detector.mCurrentColor);
    }

    @Test
    public void timeoutsEndInTheirCodes() {
        Screen ready = new Screen();
        // Ready timeout of 1000 ms and no frames fed: moving the main clock on by 1000 ms ends the
        // run with 105.
        ready.motion = new MotionConfig.Builder().setReadyTimeoutMillis(1000).build();
        STLiveness waiting = created(ready);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(105, ready.result.code);
        waiting.destroy();

        Screen motion = new Screen();
        STLiveness moving = created(motion);
        // One face frame and then 10 s with no more frames ends the run with 408.
        feed(moving, face(10, 10, 128));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(408, motion.result.code);
        moving.stop();

        Screen silent = new Screen();
        // Mode 1 with an online source: the frame leads to an upload that is never answered, and
        // after 10 s the run ends with 107.
        silent.mode = 1;
        STLiveness uploading = created(silent);
        feed(uploading, face(10, 10, 128));
        assertNotNull(silent.callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(107, silent.result.code);
    }
}
