package com.sensetime.ssidmobile.sdk.liveness.constants;

/**
 * Motions: blink, open mouth, nod, shake the head.
 */
public @interface STMotion {
    /**
     * Bit values 1 << i, saved by the settings tab by box index.
     */
    int BLINK = 1;
    int MOUTH = 2;
    int NOD = 4;
    int YAW = 8;
}
