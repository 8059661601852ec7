/*
 * Callbacks a detector sends while it runs: an init result, stage changes as STLivenessStage
 * values, quality and face-count updates, face positions, and a final result with its images and
 * signed data.
 */
package com.sensetime.ssidmobile.sdk.liveness;

import com.sensetime.ssidmobile.sdk.liveness.model.Location;
import com.sensetime.ssidmobile.sdk.liveness.model.STResult;
import com.sensetime.ssidmobile.sdk.liveness.model.STResultImage;
import com.sensetime.ssidmobile.sdk.liveness.model.STSignedData;

/**
 * Detector events, delivered on the main thread.
 */
public interface OnLivenessListener {

    void onInit(STResult result);

    void onUpdateStage(int stage);

    void onUpdateQualityStatus(int status);

    void onUpdateFaceCount(int count);

    void onUpdateFaceRect(Location[] locations);

    void onResult(STResult result, STResultImage image, STResultImage cropImage,
                  STResultImage[] images, STSignedData signedData);
}
