package com.huawei.hms.mlplugin.card.bcr;

import android.view.SurfaceHolder;

/**
 * Surface Callback, which is used for the callback when surface status
 * is changed from surfaceCreated to surfaceDestroyed.
 */
public class SurfaceCallback implements SurfaceHolder.Callback {
    public final CaptureSurface captureSurface;

    /**
    * Construction method, which is used for initialization.
    *
    * @param captureSurface object that owns the preview surface
    */
    public SurfaceCallback(CaptureSurface captureSurface) {
        this.captureSurface = captureSurface;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Setup runs only on the first creation; the flag is set before the surface is used so a
        // repeat callback skips it.
        if (!CaptureSurface.isSurfaceReady(captureSurface)) {
            CaptureSurface.setSurfaceReady(captureSurface, true);
            // If setup with this holder fails, error 10101 is sent as both a card result and an SN
            // result, so either kind of listener learns of it.
            if (!CaptureSurface.startCapture(captureSurface, holder)) {
                MLBcrCaptureResult bcrCaptureResult = new MLBcrCaptureResult();
                bcrCaptureResult.setErrorCode(10101);
                CaptureSurface.getResultCallback(captureSurface).onCardResult(bcrCaptureResult);
                MLSnCaptureResult snCaptureResult = new MLSnCaptureResult();
                snCaptureResult.setErrorCode(10101);
                CaptureSurface.getResultCallback(captureSurface).onSnResult(snCaptureResult);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag lets the next surfaceCreated set up the camera again.
        CaptureSurface.setSurfaceReady(captureSurface, false);
    }
}
