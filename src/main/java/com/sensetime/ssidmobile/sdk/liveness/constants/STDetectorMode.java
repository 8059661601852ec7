package com.sensetime.ssidmobile.sdk.liveness.constants;

/**
 * Detector modes: silent, interactive (motions) and colour.
 */
public @interface STDetectorMode {
    /**
     * Each mode is a distinct bit: 1, 2 and 4.
     */
    int SILENT = 1;
    int INTERACTIVE = 2;
    int COLOR = 4;
}
