// Stand-in for HMS ML Kit's camera helper (com.huawei.hms.ml.camera.CameraManager), over android.hardware.Camera:
// opens the back camera at the supported preview size nearest the expected one, hands single NV21 frames
// on request, focuses and switches the torch.
package com.huawei.hms.ml.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class CameraManager {
    private final CameraConfig config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private boolean previewing;
    private boolean frameRequested;
    private Point previewSize;
    private CameraSizeListener sizeListener;
    private FrameCallback frameCallback;
    private Camera.PreviewCallback previewCallback;

    public CameraManager(Context context, CameraConfig config) {
        this.config = config;
    }

    public void setCameraSizeListener(CameraSizeListener listener) {
        this.sizeListener = listener;
    }

    public void setFrameCallback(FrameCallback callback) {
        this.frameCallback = callback;
    }

    /**
     * Opens the camera once and shows its preview on the holder; throws IOException when no camera opens.
     */
    public synchronized void initCamera(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException("camera cannot be opened", e);
            }
            if (camera == null) {
                throw new IOException("no back camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = nearestSize(parameters.getSupportedPreviewSizes(), config.cameraExpectSize);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                previewSize = new Point(size.width, size.height);
            } else {
                parameters.setPreviewSize(config.cameraExpectSize.x, config.cameraExpectSize.y);
                previewSize = new Point(config.cameraExpectSize);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            parameters.setRecordingHint(config.recordingHint);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(config.cameraOrientation);
        }
        camera.setPreviewDisplay(holder);
        if (sizeListener != null) {
            sizeListener.postPreviewSize(new Point(previewSize));
        }
    }

    private static Camera.Size nearestSize(List<Camera.Size> sizes, Point expect) {
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                long diff = Math.abs((long) size.width * size.height - (long) expect.x * expect.y)
                        + Math.abs(size.width * expect.y - size.height * expect.x);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        return best;
    }

    /**
     * Prepares the callback that turns a requested preview frame into one onFrame call.
     */
    public synchronized void preSetCameraCallback() {
        previewCallback = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                FrameCallback callback;
                synchronized (CameraManager.this) {
                    if (!frameRequested || frameCallback == null) {
                        return;
                    }
                    frameRequested = false;
                    callback = frameCallback;
                }
                callback.onFrame(data);
            }
        };
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        frameRequested = false;
    }

    /**
     * Asks for the next preview frame; it reaches the frame callback once.
     */
    public synchronized void requestPreviewFrame() {
        if (camera != null && previewing && previewCallback != null) {
            frameRequested = true;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Starts an auto focus after the given delay in milliseconds.
     */
    public void requestFocus(int delayMs) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (CameraManager.this) {
                    if (camera != null && previewing) {
                        try {
                            camera.autoFocus(null);
                        } catch (RuntimeException e) {
                            // focus not supported while the preview restarts
                        }
                    }
                }
            }
        }, delayMs);
    }

    public synchronized String getTorchStatus() {
        if (camera == null) {
            return "off";
        }
        String mode = camera.getParameters().getFlashMode();
        return Camera.Parameters.FLASH_MODE_TORCH.equals(mode) ? "torch" : "off";
    }

    public synchronized void setTorchStatus(String status) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode("torch".equals(status) ? Camera.Parameters.FLASH_MODE_TORCH
                    : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /**
     * The size of the frames handed to the frame callback, null before initCamera.
     */
    public synchronized Point getPreviewSize() {
        return previewSize == null ? null : new Point(previewSize);
    }

    /**
     * Degrees the preview is turned on the screen (the configured camera orientation).
     */
    public int getDisplayOrientation() {
        return config.cameraOrientation;
    }

    /**
     * Releases the camera; initCamera opens it again on resume.
     */
    public synchronized void onPause() {
        handler.removeCallbacksAndMessages(null);
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void onDestroy() {
        onPause();
        frameCallback = null;
        sizeListener = null;
    }

    public interface CameraSizeListener {
        void postPreviewSize(Point size);
    }

    public interface FrameCallback {
        void onFrame(byte[] data);
    }
}
