/*
 * Wraps one android.hardware.Camera. A Builder collects the context, camera id and preview size,
 * and build creates the object. start opens and configures the camera once, then attaches a
 * display, and release closes it. Each preview frame passes through an internal callback that
 * stores it in mLastFrame before forwarding it to whatever callback is set, so that callback may
 * be set or replaced before or after start. Calling start again attaches a surface that was not
 * ready the first time; after release, the next start opens the camera anew.
 */
package com.sensetime.liveness.sample.widget.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Size;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * One camera (android.hardware.Camera) opened with the requested id and NV21 preview size; each
 * preview frame is kept as the last frame and handed to the frame callback.
 */
public class SenseCamera {

    /**
     * Used when the builder is given no size; at 640 by 480, an NV21 frame is 640 * 480 * 3 / 2 =
     * 460800 bytes.
     */
    public static final Size DEFAULT_PREVIEW_SIZE = new Size(640, 480);

    public final Context mContext;
    public final int mCameraId;
    public final Size mPreviewSize;
    public Camera mCamera;
    public Camera.PreviewCallback mPreviewCallback;
    /**
     * Read by the preview view to draw the latest frame; it is null until the first frame arrives
     * and holds the array the camera passed in, not a copy.
     */
    public byte[] mLastFrame;

    private SenseCamera(Builder builder) {
        mContext = builder.context;
        mCameraId = builder.cameraId;
        mPreviewSize = builder.previewSize;
    }

    /** Opens the camera on the first call and starts the preview, shown on the holder when there is one. */
    public void start(SurfaceHolder holder) throws IOException {
        // Only the first call, or the first after release, sets up the camera; later calls skip to
        // attaching the holder.
        if (mCamera == null) {
            // Camera.open throws a RuntimeException when the camera cannot be connected, and start
            // does not catch it.
            mCamera = Camera.open(mCameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            parameters.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(parameters);
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    mLastFrame = data;
                    if (mPreviewCallback != null) {
                        mPreviewCallback.onPreviewFrame(data, camera);
                    }
                }
            });
            mCamera.startPreview();
        }
        // The display is attached only when the surface is valid; otherwise the preview view's
        // surfaceCreated calls start again with a ready holder.
        if (holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
            mCamera.setPreviewDisplay(holder);
        }
    }

    public void setOnPreviewFrameCallback(Camera.PreviewCallback callback) {
        mPreviewCallback = callback;
    }

    /**
     * Asks the system each time using only the id, so it works before start and after release.
     */
    public boolean isFrontFacing() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void release() {
        if (mCamera != null) {
            // Clearing the callback first stops frames arriving while the camera shuts down;
            // nulling mCamera lets a later start open it again.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public static class Builder {

        private final Context context;
        private int cameraId;
        /**
         * Replaced only by setRequestedPreviewSize; an unset cameraId stays 0.
         */
        private Size previewSize = DEFAULT_PREVIEW_SIZE;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCameraId(int cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.previewSize = new Size(width, height);
            return this;
        }

        public SenseCamera build() {
            return new SenseCamera(this);
        }
    }
}
