/*
 * Runs the card capture screen. onCreate takes the MLBcrCapture singleton, builds a camera manager
 * and a CaptureSurface, and attaches the surface to the preview holder, turning on custom mode
 * when the config asks for serial numbers. Results come back through resultCallback, whose paths
 * each take the caller's callback once, report success or the error code, and close the screen.
 * onDestroy stops decoding, releases the camera, frees the singleton for a new capture and reports
 * onCanceled only if no result took the callback first. The static latch and preview size are
 * shared with the package through package-private getters and setters.
 */
package com.huawei.hms.mlplugin.card.bcr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.Window;

import com.huawei.hms.ml.camera.CameraConfig;
import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.mlplugin.card.bcr.common.CustomInfo;

import java.util.concurrent.CountDownLatch;

/**
 * Bank-card (or serial-number) capture screen: previews the camera, decodes frames until one is read, and
 * reports to the MLBcrCapture callback; closing it without a result cancels.
 */
public final class CaptureActivity extends Activity implements CameraManager.CameraSizeListener {
    public static final String TAG = "BcrCaptureActivity";
    /**
     * Static so other classes in the package can wait on it through getPreviewLatch; onCreate
     * replaces it for each screen.
     */
    private static CountDownLatch previewLatch = new CountDownLatch(1);
    public static Point previewSize;

    public MLBcrCapture capture;
    public CameraManager cameraManager;
    public SurfaceView previewView;
    public CaptureSurface surfaceOwner;

    /**
     * Serial-number results come only through the result callback (custom mode); card results and errors too.
     */
    private final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onSnResult(MLSnCaptureResult result) {
            // take clears the stored callback, so the onCanceled check in onDestroy finds nothing
            // and the caller hears of this capture only once.
            MLBcrCapture.Callback callback = capture.take();
            if (callback != null) {
                if (result.getErrorCode() == 0) {
                    callback.onSnSuccess(result);
                } else {
                    callback.onFailure(result.getErrorCode());
                }
            }
            // The screen closes even when no callback was waiting, so a failed serial-number read
            // also ends the capture.
            finish();
        }

        @Override
        public void onCardResult(MLBcrCaptureResult result) {
            if (result.errorCode == 0) {
                finishWithSuccess(result);
            } else {
                finishWithFailure(result);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        capture = MLBcrCapture.getInstance();
        // A CountDownLatch cannot be reset, so a latch already counted down by an earlier screen
        // would let waiters through at once.
        previewLatch = new CountDownLatch(1);
        // Asks for camera orientation 0 and a 1920x1080 preview; the size the camera settles on
        // reaches this screen through postPreviewSize.
        cameraManager = new CameraManager(getApplicationContext(), new CameraConfig.Factory()
                .setCameraOrientation(0).setCameraExpectSize(new Point(1920, 1080)).create());
        setContentView(R.layout.mlkit_bcr_idcardpreview);
        previewView = findViewById(R.id.IDpreview_view);
        cameraManager.setCameraSizeListener(this);
        CustomInfo customInfo = new CustomInfo();
        // Custom mode is on only for TYPE_SN; a bank-card config leaves it off.
        customInfo.mIsCustom = capture.config.cardType == MLBcrCaptureConfig.TYPE_SN;
        surfaceOwner = new CaptureSurface(this, cameraManager, resultCallback, customInfo, null);
        previewView.getHolder().addCallback(new SurfaceCallback(surfaceOwner));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a surface kept over the pause gets no new surfaceCreated: the camera opens again here
        if (CaptureSurface.isSurfaceReady(surfaceOwner)) {
            CaptureSurface.startCapture(surfaceOwner, previewView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraManager.onPause();
    }

    @Override
    protected void onDestroy() {
        // Decoding stops before the camera manager is destroyed, and both happen before the
        // pending callback is cancelled.
        surfaceOwner.stop();
        cameraManager.onDestroy();
        // Clearing the flag lets the next captureFrame call open a screen again.
        capture.hasActivity = false;
        // Only a callback that no result has taken is still here, so a screen closed without a
        // result reports onCanceled and a finished capture reports nothing more.
        MLBcrCapture.Callback callback = capture.take();
        if (callback != null) {
            callback.onCanceled();
        }
        super.onDestroy();
    }

    @Override
    public void postPreviewSize(Point size) {
        // View.post puts the layout work on the UI thread's queue, whatever thread reports the
        // size.
        previewView.post(new PreviewLayoutTask(this, size));
    }

    /**
     * A card was read.
     */
    public void finishWithSuccess(MLBcrCaptureResult result) {
        MLBcrCapture.Callback callback = capture.take();
        if (callback != null) {
            callback.onSuccess(result);
        }
        finish();
    }

    /**
     * The capture failed (camera or recognition).
     */
    public void finishWithFailure(MLBcrCaptureResult result) {
        MLBcrCapture.Callback callback = capture.take();
        if (callback != null) {
            callback.onFailure(result.errorCode);
        }
        finish();
    }

    static CountDownLatch getPreviewLatch() {
        return previewLatch;
    }

    static void setPreviewSize(Point size) {
        previewSize = size;
    }

    static SurfaceView getPreviewView(CaptureActivity activity) {
        return activity.previewView;
    }

    static Context getContext(CaptureActivity activity) {
        return activity;
    }
}
