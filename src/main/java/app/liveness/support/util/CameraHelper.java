/*
 * Keeps one open camera at a time. openCamera picks the preview size with area closest to 640x480
 * and sets the display rotation, getLayoutParams sizes the view to that preview, and startPreview
 * and setPreviewCallback then act on the opened camera. Every instance method except openCamera
 * returns or does nothing while no camera is open. closeCamera releases the camera and makes the
 * object ready for another openCamera.
 */
package app.liveness.support.util;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.List;

/** The face check screen's camera: opens one camera by id, runs its preview and sizes its view. */
public class CameraHelper {

    /**
     * Target of the size search: 640 x 480 = 307200 pixels. It is also the fallback size when the
     * camera lists no sizes.
     */
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    public Camera camera;
    public int cameraId;
    private int previewWidth = PREVIEW_WIDTH;
    private int previewHeight = PREVIEW_HEIGHT;

    /** Opens the camera with this id; null when there is none or it cannot be opened. */
    public Camera openCamera(Activity activity, int id) {
        // Ids run from 0 to the camera count minus one. Anything else returns null without
        // touching the current camera.
        if (id < 0 || id >= Camera.getNumberOfCameras()) {
            return null;
        }
        try {
            camera = Camera.open(id);
            // Must be set before getRotationDegree below, because that method reads this field.
            cameraId = id;
            Camera.Parameters params = camera.getParameters();
            // When the camera lists no sizes, the previously held size is kept. On the first open
            // that is 640x480.
            Camera.Size size = bestPreviewSize(params.getSupportedPreviewSizes());
            if (size != null) {
                previewWidth = size.width;
                previewHeight = size.height;
            }
            params.setPreviewSize(previewWidth, previewHeight);
            camera.setParameters(params);
            camera.setDisplayOrientation(getRotationDegree(activity));
            return camera;
        } catch (RuntimeException e) {
            camera = null;
            return null;
        }
    }

    public void closeCamera() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        // The preview is stopped before release, and the field is cleared afterwards, so a second
        // closeCamera does nothing.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /** Full screen width, height kept to the preview's ratio (the preview is turned upright). */
    public RelativeLayout.LayoutParams getLayoutParams() {
        int width = ScreenUtil.mWidth;
        // Multiplies before dividing to avoid losing precision. A screen width of 1080 with a
        // 640x480 preview gives 1080 * 640 / 480 = 1440. ScreenUtil.init must have run first;
        // otherwise the width and height are 0.
        int height = width * Math.max(previewWidth, previewHeight) / Math.min(previewWidth, previewHeight);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        if (camera == null) {
            return;
        }
        // A failure to attach the texture is only printed, and the preview stays off.
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Degrees the preview turns to show upright on the current display. */
    public int getRotationDegree(Activity activity) {
        CameraInfo info = new CameraInfo();
        // Reads the sensor facing and orientation of cameraId, so openCamera must have set the id
        // first.
        Camera.getCameraInfo(cameraId, info);
        // Surface.ROTATION_0..ROTATION_270 are 0..3.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // For the front camera the sum is taken and then reversed, because its image is
            // mirrored. Sensor 270 at display rotation 0 gives (360 - 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For a back camera the display rotation is subtracted from the sensor angle. Sensor 90 at
        // rotation 90 gives (90 - 90 + 360) % 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Static, so it can be checked before any camera is opened.
     */
    public static boolean hasFrontCamera() {
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    private Camera.Size bestPreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            // Keeps the size whose area is nearest the target. Between 1280x720 (off by 614400)
            // and 352x288 (off by 205824), 352x288 wins. On a tie the earlier size stays.
            if (best == null || Math.abs(size.width * size.height - PREVIEW_WIDTH * PREVIEW_HEIGHT)
                    < Math.abs(best.width * best.height - PREVIEW_WIDTH * PREVIEW_HEIGHT)) {
                best = size;
            }
        }
        return best;
    }
}
