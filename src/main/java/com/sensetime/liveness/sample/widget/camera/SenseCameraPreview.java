package com.sensetime.liveness.sample.widget.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows a SenseCamera's preview. The frame fills the view (scaled to its size), so view and
 * frame coordinates differ by that scale; a portrait screen shows the frame turned a quarter.
 */
public class SenseCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public SenseCamera mSenseCamera;

    public SenseCameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void start(SenseCamera senseCamera) throws IOException {
        mSenseCamera = senseCamera;
        senseCamera.start(getHolder());
    }

    /** Frame width and height as the screen shows them. */
    private int[] shownFrameSize() {
        int width = mSenseCamera.mPreviewSize.getWidth(), height = mSenseCamera.mPreviewSize.getHeight();
        boolean portrait = getHeight() > getWidth();
        // A frame whose long side does not match the view's is swapped. For example, 640x480 in a
        // portrait view shows as 480x640.
        return portrait == (width > height) ? new int[]{height, width} : new int[]{width, height};
    }

    /** Maps a rect in this view's parent's coordinates to the shown frame's coordinates. */
    public Rect convertViewRectToCameraPreview(Rect rect) {
        // Before layout, or with no camera, the rect comes back as an unchanged copy.
        if (mSenseCamera == null || getWidth() == 0 || getHeight() == 0) {
            return new Rect(rect);
        }
        int[] size = shownFrameSize();
        // Example: a shown frame 480 wide in a view 1080 wide gives sx = 0.444.
        float sx = (float) size[0] / getWidth(), sy = (float) size[1] / getHeight();
        // The rect is in the parent's coordinates, so the view's left and top come off first.
        // Casts truncate.
        return new Rect((int) ((rect.left - getLeft()) * sx), (int) ((rect.top - getTop()) * sy),
                (int) ((rect.right - getLeft()) * sx), (int) ((rect.bottom - getTop()) * sy));
    }

    /** The last frame's luma as a grey picture, mirrored for the front camera when asked. */
    public Bitmap getCameraDrawingCache(boolean mirror) {
        if (mSenseCamera == null || mSenseCamera.mLastFrame == null) {
            return null;
        }
        int width = mSenseCamera.mPreviewSize.getWidth(), height = mSenseCamera.mPreviewSize.getHeight();
        byte[] frame = mSenseCamera.mLastFrame;
        // Mirroring applies only to a front camera.
        boolean flip = mirror && mSenseCamera.isFrontFacing();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the luma plane is read, so the picture is grey. It is never rotated and is
                // always preview width by height.
                int luma = frame[y * width + (flip ? width - 1 - x : x)] & 0xff;
                // Luma goes into red, green and blue, with opaque alpha.
                pixels[y * width + x] = 0xff000000 | luma << 16 | luma << 8 | luma;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Does nothing until start(SenseCamera) has given a camera.
        if (mSenseCamera != null) {
            try {
                mSenseCamera.start(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
