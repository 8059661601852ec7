// Stand-in for the Megvii liveness SDK's FaceQualityManager: lists what is wrong with a frame's
// face. minLuma..maxLuma: face luma range; minFaceSize: least face side in pixels; maxFaceWidth:
// largest face width as a fraction of the upright frame; centerRange: how far (fraction of the
// frame) the face centre may lie off centre.
package com.megvii.kas.livenessdetection;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class FaceQualityManager {

    public int minLuma;
    public int maxLuma;
    public int minFaceSize;
    public int k;
    public float maxFaceWidth;
    public float centerRange;
    public float p;

    public FaceQualityManager(float minQuality, float maxAngle) {
    }

    public List<FaceQualityErrorType> checkFrame(DetectionFrame frame) {
        List<FaceQualityErrorType> errors = new ArrayList<>();
        FaceInfo info = frame == null ? null : frame.getFaceInfo();
        if (info == null || info.rect == null) {
            errors.add(FaceQualityErrorType.FACE_NOT_FOUND);
            return errors;
        }
        if (info.luma < minLuma) {
            errors.add(FaceQualityErrorType.FACE_TOO_DARK);
        } else if (info.luma > maxLuma) {
            errors.add(FaceQualityErrorType.FACE_TOO_BRIGHT);
        }
        RectF pos = frame.getFacePos();
        if (Math.min(info.rect.width(), info.rect.height()) < minFaceSize) {
            errors.add(FaceQualityErrorType.FACE_TOO_SMALL);
        } else if (pos.width() > maxFaceWidth) {
            errors.add(FaceQualityErrorType.FACE_TOO_LARGE);
        }
        if (Math.abs(pos.centerX() - 0.5f) > centerRange / 2 || Math.abs(pos.centerY() - 0.5f) > centerRange / 2) {
            errors.add(FaceQualityErrorType.FACE_OUT_OF_RECT);
        }
        return errors;
    }

    public enum FaceQualityErrorType {
        FACE_NOT_FOUND, FACE_POS_DEVIATED, FACE_NONINTEGRITY, FACE_TOO_DARK, FACE_TOO_BRIGHT,
        FACE_TOO_SMALL, FACE_TOO_LARGE, FACE_TOO_BLURRY, FACE_OUT_OF_RECT
    }
}
