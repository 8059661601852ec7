/*
 * Tests Chinese ID-card capture from the capture screen down to the decoder and engine, with each
 * card drawn as a QR code whose payload holds the card fields as JSON. Native graphics mode gives
 * real Bitmap pixels, so drawQr and toNv21, which BankCardCaptureTest also uses, produce images
 * the code under test can read. Camera tests open CaptureActivity from a page, fire surfaceCreated
 * and feed NV21 frames placed inside the screen's framing rectangle. Still-image, decoder and
 * engine tests pass Bitmaps or MLFrames directly. Results arrive asynchronously, so loops
 * alternate input with settle.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.ml.common.card.icr.IcrDetectorFrameParcel;
import com.huawei.hms.ml.common.card.icr.IcrDetectorOptionsParcel;
import com.huawei.hms.ml.common.card.icr.IcrDetectorParcel;
import com.huawei.hms.mlkit.icr.IcrDecoderImpl;
import com.huawei.hms.mlkit.icr.impl.IcrEngineDelegate;
import com.huawei.hms.mlplugin.card.icr.cn.decode.DecodeEnvironment;
import com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzer;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.icrsdk.RemoteIcrDecoder;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class IdCardCaptureTest {
    /**
     * Front-side payload: the first test reads back its six fields, and the decoder and engine
     * tests look for its idNum.
     */
    private static final String FRONT = "{\"name\":\"张三\",\"sex\":\"男\",\"nation\":\"汉\",\"birthday\":\"1990年1月2日\","
            + "\"address\":\"北京市东城区示例路1号\",\"idNum\":\"110101199001020011\"}";
    /**
     * Back-side payload with the authority and validDate fields.
     */
    private static final String BACK = "{\"authority\":\"北京市公安局东城分局\",\"validDate\":\"2015.01.01-2035.01.01\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Outcome outcome = new Outcome();
    private ActivityController<CaptureActivity> controller;

    @Before
    public void setUp() {
        // The capture singleton carries hasActivity from one test to the next, so it is cleared
        // first.
        MLCnIcrCapture.getInstance().setHasActivity(false);
    }

    @Test
    public void cameraCaptureReadsTheFrontFromPreviewFrames() throws Exception {
        CaptureActivity activity = openCapture(true);
        Camera camera = ReflectionHelpers.getField(activity.cameraManager, "camera");
        byte[] frame = cardFrame(activity, camera, FRONT);
        // The same frame is fed up to 100 rounds until onSuccess fires.
        for (int i = 0; i < 100 && outcome.success == null; i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            settle();
        }
        MLCnIcrCaptureResult result = outcome.success;
        assertNotNull(result);
        assertEquals("张三", result.name);
        assertEquals("男", result.sex);
        assertEquals("汉", result.nation);
        assertEquals("1990年1月2日", result.birthday);
        assertEquals("北京市东城区示例路1号", result.address);
        assertEquals("110101199001020011", result.idNum);
        // A success also carries the card's image.
        assertNotNull(result.cardBitmap);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongSideShowsTheRedTipAndBackCancels() throws Exception {
        CaptureActivity activity = openCapture(true);
        Camera camera = ReflectionHelpers.getField(activity.cameraManager, "camera");
        byte[] frame = cardFrame(activity, camera, BACK);
        // The back is fed while the front is configured, until tipLocked shows the screen has
        // fixed its tip on the front-error text in the error colour.
        for (int i = 0; i < 100 && !activity.tipLocked; i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            settle();
        }
        assertEquals(app.getString(R.string.mlkit_icr_card_front_error), activity.viewfinderView.tipText);
        assertEquals(app.getResources().getColor(R.color.mlkit_icr_tips_error_color),
                activity.viewfinderView.tipColor);
        assertNull(outcome.success);

        // Back press reports onCanceled and finishes the screen.
        activity.onBackPressed();
        assertTrue(outcome.canceled);
        assertTrue(activity.isFinishing());
        // closing the screen frees the camera and lets the next capture open
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(MLCnIcrCapture.getInstance().hasActivity);
    }

    @Test
    public void stillImageGivesTheBackAndRejectsAFrontMissingAField() throws Exception {
        // captureImage reads a still Bitmap without opening a screen. Here the 800x500 image has a
        // 300-pixel QR centred at (250, 100).
        MLCnIcrCapture.getInstance().setIcrCaptureConfig(new MLCnIcrCaptureConfig.Factory().setFront(false).create());
        MLCnIcrCapture.getInstance().captureImage(cardImage(BACK, 800, 500, 300), outcome);
        awaitOutcome();
        assertEquals("北京市公安局东城分局", outcome.success.authority);
        assertEquals("2015.01.01-2035.01.01", outcome.success.validDate);
        // sideType 2 marks a back; the decoder test sees 1 for a front.
        assertEquals(2, outcome.success.sideType);

        Outcome second = new Outcome();
        // Emptying the sex value leaves a front with a missing field, which must fail with -1 and
        // return the image it rejected.
        Bitmap noSex = cardImage(FRONT.replace("\"男\"", "\"\""), 800, 500, 300);
        MLCnIcrCapture.getInstance().setIcrCaptureConfig(new MLCnIcrCaptureConfig.Factory().setFront(true).create());
        MLCnIcrCapture.getInstance().captureImage(noSex, second);
        // awaitOutcome watches only outcome, so this loop waits on second's own failureBitmap.
        for (int i = 0; i < 200 && second.failureBitmap == null; i++) {
            settle();
        }
        assertEquals(-1, second.failureCode);
        assertNotNull(second.failureBitmap);
        assertNull(second.success);
    }

    @Test
    public void decoderChainReadsACardAndRefusesBadInput() throws Exception {
        // the SDK side finds the decoder through its configuration asset
        MLFrame back = MLFrame.fromBitmap(cardImage(BACK, 1440, 900, 600));
        // Options name the country CN and the side BACK.
        IcrDetectorOptionsParcel backOptions = new IcrDetectorOptionsParcel("CN", "BACK", new Bundle());
        // RemoteIcrDecoder finds its decoder through a configuration asset chosen by this suffix.
        // "missing" names none, so after the loaded decoder is released, detect returns null. The
        // suffix is then restored because the singleton keeps it.
        RemoteIcrDecoder.getInstance().setConfigSuffix(MLIcrAnalyzer.CONFIG_SUFFIX);
        IcrDetectorParcel read = RemoteIcrDecoder.getInstance().detect(app, new Bundle(), back, backOptions);
        assertEquals("2015.01.01-2035.01.01", read.validDate);
        RemoteIcrDecoder.getInstance().releaseDecoder(app);
        RemoteIcrDecoder.getInstance().setConfigSuffix("missing");
        assertNull(RemoteIcrDecoder.getInstance().detect(app, new Bundle(), back, backOptions));
        RemoteIcrDecoder.getInstance().setConfigSuffix(MLIcrAnalyzer.CONFIG_SUFFIX);

        IcrDecoderImpl decoder = new IcrDecoderImpl();
        IcrDetectorOptionsParcel options = new IcrDetectorOptionsParcel("CN", "FRONT", new Bundle());
        // initial returns 0 once the decoder is ready for the given options.
        assertEquals(0, decoder.initial(ObjectWrapper.wrap(app), options));
        IcrDetectorFrameParcel frame = new IcrDetectorFrameParcel.Builder()
                .setBitmap(cardImage(FRONT, 720, 450, 300)).setFormat(1).build();
        IcrDetectorParcel card = decoder.detect(new Bundle(), frame, options);
        assertEquals(0, card.retCode);
        assertEquals(1, card.sideType);
        assertEquals("110101199001020011", card.idNum);
        // a blank card: read, but nothing on it
        IcrDetectorParcel blank = decoder.detect(new Bundle(),
                new IcrDetectorFrameParcel.Builder().setBitmap(cardImage(null, 720, 450, 0)).build(), options);
        // A blank card still decodes, but with retCode -1.
        assertEquals(-1, blank.retCode);
        // NV21 bytes shorter than the frame they claim
        assertNull(decoder.detect(new Bundle(), new IcrDetectorFrameParcel.Builder().setBytes(new byte[10])
                .setWidth(64).setHeight(64).setRect(new Rect(0, 0, 64, 64)).build(), options));
        // A null bundle must raise RemoteException; reaching the AssertionError means it was
        // accepted.
        try {
            decoder.detect(null, frame, options);
            throw new AssertionError("no bundle accepted");
        } catch (RemoteException expected) {
            // the bundle is mandatory
        }
        // destroy returns 0 as initial did.
        assertEquals(0, decoder.destroy());
    }

    @Test
    public void engineLoadsItsModelAgainAfterUnloading() throws Exception {
        // After unloadModel, recognize must load the model again and still read the card. Index 5
        // of its texts holds the ID number.
        IcrEngineDelegate engine = new IcrEngineDelegate();
        assertTrue(engine.initialize(app));
        assertEquals(0, engine.unloadModel());
        String[] texts = engine.recognize(cardImage(FRONT, 720, 450, 300), 1, true, false).texts;
        assertEquals("110101199001020011", texts[5]);
        assertEquals("0", texts[6]);
    }

    /**
     * Sets the side, starts capture from a plain page, opens the requested CaptureActivity and
     * fires surfaceCreated on the screen itself. It then checks that the camera is previewing
     * before any frame is fed.
     */
    private CaptureActivity openCapture(boolean front) throws InterruptedException {
        MLCnIcrCapture.getInstance().setIcrCaptureConfig(new MLCnIcrCaptureConfig.Factory().setFront(front).create());
        // the page's screen starts the capture from itself
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        MLCnIcrCapture.getInstance().capture(outcome, page);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(CaptureActivity.class, intent);
        CaptureActivity activity = controller.setup().get();
        // Robolectric creates no real surface, so the callback is invoked by hand.
        activity.surfaceCreated(activity.previewView.getHolder());
        settle();
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(activity.cameraManager, "camera")).isPreviewing());
        return activity;
    }

    /**
     * The 20 ms real sleep gives worker threads time to post, and idle then runs what they posted.
     */
    private void settle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives up silently after 200 rounds, about 4 seconds of sleeps; callers assert on outcome
     * afterwards.
     */
    private void awaitOutcome() throws InterruptedException {
        for (int i = 0; i < 200 && outcome.success == null && outcome.failureBitmap == null; i++) {
            settle();
        }
    }

    /**
     * A camera frame (NV21) with the card's QR code where the screen's card frame shows.
     */
    private byte[] cardFrame(CaptureActivity activity, Camera camera, String payload) throws Exception {
        // Maps the framing rectangle from screen coordinates (previewSize) into preview-frame
        // coordinates by scaling each axis. For example, a centre x of 400 on an 800-wide root
        // with a 640-wide preview gives cx 320. The QR side is 3/4 of the scaled framing height,
        // centred on (cx, cy).
        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect framing = new DecodeEnvironment(activity, activity.cameraManager).getFramingRect();
        Point root = CaptureActivity.previewSize;
        int cx = framing.centerX() * size.width / root.x;
        int cy = framing.centerY() * size.height / root.y;
        int side = framing.height() * size.height / root.y * 3 / 4;
        Bitmap image = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        drawQr(image, payload, cx - side / 2, cy - side / 2, side);
        return toNv21(image);
    }

    /**
     * White image with a centred QR code, or blank when payload is null, in which case side is not
     * used.
     */
    private static Bitmap cardImage(String payload, int width, int height, int side) throws Exception {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        if (payload != null) {
            drawQr(image, payload, (width - side) / 2, (height - side) / 2, side);
        }
        return image;
    }

    /**
     * Encodes the payload as UTF-8 so Chinese text survives. The matrix is asked for at side x
     * side, quiet zone included, and copied pixel by pixel, so the square must lie inside the
     * image or setPixel throws.
     */
    public static void drawQr(Bitmap image, String payload, int left, int top, int side) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, side, side,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                image.setPixel(left + x, top + y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
    }

    /**
     * NV21 is width*height luma bytes followed by interleaved chroma at quarter resolution, 3/2
     * bytes per pixel in all. Luma uses the BT.601 integer formula: white (255,255,255) gives
     * ((220*255 + 128) >> 8) + 16 = 219 + 16 = 235, and black gives 0 + 16 = 16.
     */
    public static byte[] toNv21(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = new int[width * height];
        image.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int i = 0; i < argb.length; i++) {
            int r = Color.red(argb[i]);
            int g = Color.green(argb[i]);
            int b = Color.blue(argb[i]);
            nv21[i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
        }
        // a black-and-white image has no colour: both chroma planes stay at 128
        for (int i = width * height; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        return nv21;
    }

    /**
     * Records the last callback of each kind; a denial fails the test at once.
     */
    private static class Outcome implements MLCnIcrCapture.CallBack {
        MLCnIcrCaptureResult success;
        boolean canceled;
        /**
         * Stays 0 until onFailure runs.
         */
        int failureCode;
        Bitmap failureBitmap;

        @Override
        public void onSuccess(MLCnIcrCaptureResult capturedResult) {
            success = capturedResult;
        }

        @Override
        public void onCanceled() {
            canceled = true;
        }

        @Override
        public void onDenied() {
            throw new AssertionError("capture screen did not open");
        }

        @Override
        public void onFailure(int retCode, Bitmap bitmap) {
            failureCode = retCode;
            failureBitmap = bitmap;
        }
    }
}
