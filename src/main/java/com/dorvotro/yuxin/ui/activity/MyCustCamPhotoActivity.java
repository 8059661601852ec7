/*
 * Takes one photo with the back camera and returns the JPEG's cache path. It also holds the static
 * openPreview and releasePreview helpers used by the video and QR screens. A tap on the focus
 * overlay asks OverCameraView to focus at the touch point. The button takes the picture, and
 * onPictureTaken writes the bytes, sets the result and finishes.
 */
package com.dorvotro.yuxin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dorvotro.yuxin.R;
import com.dorvotro.yuxin.media.PageMedia;
import com.dorvotro.yuxin.widget.camera.CameraPreview;
import com.dorvotro.yuxin.widget.camera.OverCameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one photo with the back camera (tap to focus) and returns its file path under
 * {@link PageMedia#EXTRA_PHOTO}.
 */
public final class MyCustCamPhotoActivity extends Activity implements Camera.PictureCallback {

    public CameraPreview preview;
    public OverCameraView focusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity);
        preview = openPreview(this, R.id.fl_camera_preview);
        if (preview == null) {
            finish();
            return;
        }
        focusView = findViewById(R.id.ov_camera_focus);
        focusView.setOnTouchListener((v, event) -> {
            // Focus is requested only on finger up. The listener returns true so the overlay keeps
            // receiving the touch's events; the focus callback only clears the overlay's focusing
            // state.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                focusView.focusAt(preview.camera, (success, camera) -> focusView.setFocusing(false),
                        event.getX(), event.getY());
            }
            return true;
        });
        findViewById(R.id.btn_camera_take).setOnClickListener(v -> {
            // camera is null once releasePreview has run, so a late tap does nothing.
            if (preview.camera != null) {
                // Only the JPEG callback is passed; shutter and raw are null, so onPictureTaken
                // receives the JPEG bytes.
                preview.camera.takePicture(null, null, this);
            }
        });
    }

    /** Opens the back camera into a preview added to the container; null when there is no camera. */
    static CameraPreview openPreview(Activity activity, int containerId) {
        Camera camera;
        try {
            // Camera.open throws a RuntimeException when the camera is in use or cannot connect.
            // Both that case and a null return end in a null preview.
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            return null;
        }
        CameraPreview preview = new CameraPreview(activity, camera, Camera.CameraInfo.CAMERA_FACING_BACK);
        ((FrameLayout) activity.findViewById(containerId)).addView(preview);
        return preview;
    }

    /** Releases the camera unless the preview already did. */
    static void releasePreview(CameraPreview preview) {
        // Setting camera to null after release makes a second call do nothing and tells the other
        // code that the camera is gone.
        if (preview != null && preview.camera != null) {
            preview.camera.release();
            preview.camera = null;
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // If the write fails, the result is RESULT_CANCELED; try-with-resources closes the stream
        // either way.
        File photo = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(data);
            setResult(RESULT_OK, new Intent().putExtra(PageMedia.EXTRA_PHOTO, photo.getPath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        releasePreview(preview);
        super.onDestroy();
    }
}
