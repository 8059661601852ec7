/*
 * Ties one capture's camera manager, result callback, custom flag and serial-number rule to the
 * preview surface. startCapture opens the camera on a holder; on the first start it builds a
 * CaptureHandler and starts decoding, and on later starts it only restarts the preview on the
 * existing handler. stop ends decoding and drops the handler, so the next start builds a new one.
 * The surfaceReady flag is kept through the static helpers and lets the activity reopen the camera
 * on resume.
 */
package com.huawei.hms.mlplugin.card.bcr;

import android.content.Context;
import android.view.SurfaceHolder;

import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlplugin.card.bcr.common.CustomInfo;

import java.io.IOException;

/**
 * Owner of the capture's preview surface: opens the camera on it, starts decoding, and holds the callback
 * that gets the results.
 */
public class CaptureSurface {
    public static final String TAG = "CaptureSurface";
    public final Context context;
    public final CameraManager cameraManager;
    public final ResultCallback resultCallback;
    public final CustomInfo customInfo;
    public final CustomView.OnSnCheckRule rule;
    /**
     * Read by the activity's onResume to decide whether to reopen the camera on the existing
     * surface.
     */
    public boolean surfaceReady;
    public CaptureHandler captureHandler;

    public CaptureSurface(Context context, CameraManager cameraManager, ResultCallback resultCallback,
            CustomInfo customInfo, CustomView.OnSnCheckRule rule) {
        this.context = context;
        this.cameraManager = cameraManager;
        this.resultCallback = resultCallback;
        this.customInfo = customInfo;
        this.rule = rule;
    }

    static boolean isSurfaceReady(CaptureSurface owner) {
        return owner.surfaceReady;
    }

    static void setSurfaceReady(CaptureSurface owner, boolean ready) {
        owner.surfaceReady = ready;
    }

    /**
     * Opens the camera on the holder and starts (or resumes) decoding; false when the camera cannot open.
     */
    static boolean startCapture(CaptureSurface owner, SurfaceHolder holder) {
        try {
            owner.cameraManager.initCamera(holder);
            owner.cameraManager.preSetCameraCallback();
        } catch (IOException | RuntimeException e) {
            SmartLog.e(TAG, "initCamera failed", e);
            return false;
        }
        // After a pause the handler is still here, so only the preview is restarted instead of a
        // second decoder being started.
        if (owner.captureHandler == null) {
            owner.captureHandler = new CaptureHandler(owner.context, owner.cameraManager, owner.resultCallback,
                    owner.customInfo, owner.rule);
            owner.captureHandler.startDecoding();
        } else {
            owner.captureHandler.restartPreview();
        }
        return true;
    }

    static ResultCallback getResultCallback(CaptureSurface owner) {
        return owner.resultCallback;
    }

    void stop() {
        if (captureHandler != null) {
            captureHandler.stopDecoding();
            // Nulled so a later startCapture builds a fresh handler instead of restarting a
            // stopped one.
            captureHandler = null;
        }
    }
}
