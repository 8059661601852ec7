// Stand-in for the Megvii liveness SDK's DetectionFrame (the vendor AAR is not served): one
// analysed preview frame with its face info.
package com.megvii.kas.livenessdetection;

import android.graphics.RectF;

public class DetectionFrame {

    public final int width;
    public final int height;
    public final int rotation;
    private final FaceInfo faceInfo;

    public DetectionFrame(int width, int height, int rotation, FaceInfo faceInfo) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.faceInfo = faceInfo;
    }

    /** The face info; its rect is null when no face was found. */
    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    /** The face rect as fractions of the upright frame (turned by the rotation), or null. */
    public RectF getFacePos() {
        if (faceInfo == null || faceInfo.rect == null) {
            return null;
        }
        float l = faceInfo.rect.left / (float) width, t = faceInfo.rect.top / (float) height;
        float r = faceInfo.rect.right / (float) width, b = faceInfo.rect.bottom / (float) height;
        switch (((rotation % 360) + 360) % 360) {
            case 90:
                return new RectF(1 - b, l, 1 - t, r);
            case 180:
                return new RectF(1 - r, 1 - b, 1 - l, 1 - t);
            case 270:
                return new RectF(t, 1 - r, b, 1 - l);
            default:
                return new RectF(l, t, r, b);
        }
    }
}
