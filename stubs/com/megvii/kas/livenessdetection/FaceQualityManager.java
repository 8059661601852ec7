// Stand-in for the Megvii liveness SDK's FaceQualityManager: lists what is wrong with a frame's
// face. d..e: face luma range; f: least face side in pixels; g: largest face width as a fraction
// of the upright frame; h: how far (fraction of the frame) the face centre may lie off centre.
package com.megvii.kas.livenessdetection;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class FaceQualityManager {

    public int d;
    public int e;
    public int f;
    public int k;
    public float g;
    public float h;
    public float p;

    public FaceQualityManager(float minQuality, float maxAngle) {
    }

    public List<FaceQualityErrorType> a(DetectionFrame frame) {
        List<FaceQualityErrorType> errors = new ArrayList<>();
        FaceInfo info = frame == null ? null : frame.d();
        if (info == null || info.rect == null) {
            errors.add(FaceQualityErrorType.FACE_NOT_FOUND);
            return errors;
        }
        if (info.luma < d) {
            errors.add(FaceQualityErrorType.FACE_TOO_DARK);
        } else if (info.luma > e) {
            errors.add(FaceQualityErrorType.FACE_TOO_BRIGHT);
        }
        RectF pos = frame.c();
        if (Math.min(info.rect.width(), info.rect.height()) < f) {
            errors.add(FaceQualityErrorType.FACE_TOO_SMALL);
        } else if (pos.width() > g) {
            errors.add(FaceQualityErrorType.FACE_TOO_LARGE);
        }
        if (Math.abs(pos.centerX() - 0.5f) > h / 2 || Math.abs(pos.centerY() - 0.5f) > h / 2) {
            errors.add(FaceQualityErrorType.FACE_OUT_OF_RECT);
        }
        return errors;
    }

    public enum FaceQualityErrorType {
        FACE_NOT_FOUND, FACE_POS_DEVIATED, FACE_NONINTEGRITY, FACE_TOO_DARK, FACE_TOO_BRIGHT,
        FACE_TOO_SMALL, FACE_TOO_LARGE, FACE_TOO_BLURRY, FACE_OUT_OF_RECT
    }
}
