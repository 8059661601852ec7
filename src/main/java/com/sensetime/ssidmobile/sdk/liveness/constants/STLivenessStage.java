package com.sensetime.ssidmobile.sdk.liveness.constants;

/**
 * Liveness stages: the motions use the STMotion values; 32 waits for the final checks, 64 is the
 * colour stage.
 */
public @interface STLivenessStage {
    int NONE = -1;
    int READY = 0;
    /**
     * BLINK to YAW equal STMotion's values, so keep the two in step.
     */
    int BLINK = 1;
    int MOUTH = 2;
    int NOD = 4;
    int YAW = 8;
    int WAIT_RESULT = 32;
    int COLOR = 64;
}
