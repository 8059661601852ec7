// Stand-in for the Megvii liveness SDK's face info: where the face lies in the frame (pixels),
// its mean luma, and lightValid, whether that luma is in the configured range.
package com.megvii.kas.livenessdetection;

import android.graphics.Rect;

public class FaceInfo {

    public boolean lightValid;
    public final Rect rect;
    public final int luma;

    public FaceInfo(Rect rect, int luma, boolean lightValid) {
        this.rect = rect;
        this.luma = luma;
        this.lightValid = lightValid;
    }
}
