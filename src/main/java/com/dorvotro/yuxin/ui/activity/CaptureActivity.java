/*
 * Opens the back camera through MyCustCamPhotoActivity.openPreview and tries to decode a QR code
 * from each preview frame. The first frame that decodes sets the result and finishes the screen.
 * onDestroy releases the camera whatever the outcome.
 */
package com.dorvotro.yuxin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.dorvotro.yuxin.R;
import com.dorvotro.yuxin.media.PageMedia;
import com.dorvotro.yuxin.widget.camera.CameraPreview;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans a QR code from the back camera's preview frames and returns its text under
 * {@link PageMedia#EXTRA_QR}.
 */
public final class CaptureActivity extends Activity implements Camera.PreviewCallback {

    public CameraPreview preview;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        preview = MyCustCamPhotoActivity.openPreview(this, R.id.fl_capture_preview);
        // Without a camera, the screen closes at once with no result set, which the caller
        // receives as RESULT_CANCELED.
        if (preview == null) {
            finish();
            return;
        }
        preview.camera.setPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the camera's current parameters for each frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The frame's first width*height bytes are the luminance plane (NV21).
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Clearing the callback stops later frames from being decoded while the activity is
            // finishing.
            camera.setPreviewCallback(null);
            setResult(RESULT_OK, new Intent().putExtra(PageMedia.EXTRA_QR, text));
            finish();
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame: wait for the next one
        } finally {
            // reset clears the reader's state after every frame, whether it decoded or not, so
            // each frame is read fresh.
            reader.reset();
        }
    }

    @Override
    protected void onDestroy() {
        MyCustCamPhotoActivity.releasePreview(preview);
        super.onDestroy();
    }
}
