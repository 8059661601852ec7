// Stand-in for the Megvii liveness SDK's Detector (vendor AAR with a native engine; not served).
// It decides from the NV21 frames it is given: a face is the region whose luma stands off the
// frame's border; each frame goes to the listener with its time left; a face that has moved a
// tenth of the frame from where it was first seen completes the action (DONE); 10 s after the
// first frame without that, detection fails with TIMEOUT. The largest face frame is the best image.
package com.megvii.kas.livenessdetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class Detector {

    static final long TIMEOUT_MS = 10000;
    private static final int EDGE = 40;

    private final DetectionConfig config;
    private DetectionListener listener;
    private boolean ready;
    private boolean finished;
    private long startTime;
    private RectF firstFace;
    private byte[] bestFrame;
    private int bestWidth, bestHeight, bestArea, frames;

    public Detector(Context context, DetectionConfig config) {
        this.config = config;
    }

    /** Init with the model (here the device id): refused when it is empty. */
    public boolean init(Context context, String model, String extra) {
        ready = model != null && !model.isEmpty();
        return ready;
    }

    /** The SDK version. */
    public static String getVersion() {
        // A fixed string in this stub. The SDK's getVersion gives the version of the SDK itself.
        return "stand-in";
    }

    /** Sets the listener. */
    public synchronized void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    /** Detects on one NV21 frame; false when the frame was not taken. */
    public synchronized boolean doDetection(byte[] data, int width, int height, int rotation) {
        if (!ready || finished || listener == null || data == null || data.length < width * height) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        long left = TIMEOUT_MS - (now - startTime);
        if (left <= 0) {
            finished = true;
            listener.onDetectionFailed(DetectionFailedType.TIMEOUT);
            return false;
        }
        frames++;
        DetectionFrame frame = analyse(data, width, height, rotation);
        FaceInfo info = frame.getFaceInfo();
        if (info.rect != null && info.lightValid && info.rect.width() * info.rect.height() > bestArea) {
            bestArea = info.rect.width() * info.rect.height();
            bestFrame = data.clone();
            bestWidth = width;
            bestHeight = height;
        }
        listener.onFrameDetected(left, frame);
        RectF face = frame.getFacePos();
        if (face == null || finished || !ready) {
            return true;
        }
        if (firstFace == null) {
            firstFace = face;
        } else if (Math.hypot(face.centerX() - firstFace.centerX(), face.centerY() - firstFace.centerY()) >= 0.1) {
            finished = listener.onDetectionSuccess(frame) == DetectionType.DONE;
        }
        return true;
    }

    /** The result: a token and the best image as JPEG under "image_best" (absent without a face). */
    public synchronized DetectionResult getResult() {
        Map<String, byte[]> images = new HashMap<>();
        if (bestFrame != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(toArgb(bestFrame, bestWidth, bestHeight), bestWidth, bestHeight, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
            images.put("image_best", out.toByteArray());
        }
        return new DetectionResult("stand-in-" + frames + "-" + bestArea, images);
    }

    /** Releases the detector; later frames are ignored. */
    public synchronized void release() {
        ready = false;
        bestFrame = null;
    }

    private static int[] toArgb(byte[] nv21, int w, int h) {
        int[] argb = new int[w * h];
        for (int r = 0; r < h; r++) {
            for (int x = 0; x < w; x++) {
                int y = nv21[r * w + x] & 0xff;
                int uv = w * h + (r / 2) * w + (x & ~1);
                int v = uv < nv21.length ? (nv21[uv] & 0xff) - 128 : 0;
                int u = uv + 1 < nv21.length ? (nv21[uv + 1] & 0xff) - 128 : 0;
                int red = Math.max(0, Math.min(255, y + (int) (1.402f * v)));
                int green = Math.max(0, Math.min(255, y - (int) (0.344f * u + 0.714f * v)));
                int blue = Math.max(0, Math.min(255, y + (int) (1.772f * u)));
                argb[r * w + x] = 0xff000000 | (red << 16) | (green << 8) | blue;
            }
        }
        return argb;
    }

    private DetectionFrame analyse(byte[] y, int w, int h, int rotation) {
        long border = 0;
        for (int x = 0; x < w; x++) {
            border += (y[x] & 0xff) + (y[(h - 1) * w + x] & 0xff);
        }
        for (int r = 0; r < h; r++) {
            border += (y[r * w] & 0xff) + (y[r * w + w - 1] & 0xff);
        }
        int bg = (int) (border / (2L * w + 2L * h));
        int left = w, top = h, right = -1, bottom = -1, count = 0;
        long sum = 0, all = 0;
        for (int r = 0; r < h; r++) {
            for (int x = 0; x < w; x++) {
                int v = y[r * w + x] & 0xff;
                all += v;
                if (Math.abs(v - bg) > EDGE) {
                    count++;
                    sum += v;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, r);
                    bottom = Math.max(bottom, r);
                }
            }
        }
        boolean found = count >= w * h / 100;
        int luma = (int) (found ? sum / count : all / ((long) w * h));
        Rect rect = found ? new Rect(left, top, right + 1, bottom + 1) : null;
        return new DetectionFrame(w, h, rotation, new FaceInfo(rect, luma, luma >= config.minLuma && luma <= config.maxLuma));
    }

    public enum DetectionType {
        DONE
    }

    public enum DetectionFailedType {
        TIMEOUT, ACTIONBLEND, NOTVIDEO
    }

    /** Detection listener. */
    public interface DetectionListener {
        DetectionType onDetectionSuccess(DetectionFrame frame);

        void onDetectionFailed(DetectionFailedType type);

        void onFrameDetected(long timeLeft, DetectionFrame frame);
    }
}
