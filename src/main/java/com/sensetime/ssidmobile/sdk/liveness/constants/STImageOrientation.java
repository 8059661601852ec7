/*
 * The codes count quarter turns, so degrees are the code times 90.
 */
package com.sensetime.ssidmobile.sdk.liveness.constants;

/**
 * Frame orientation: 0, 90, 180 and 270 degrees.
 */
public @interface STImageOrientation {
    int UP = 0;
    int LEFT = 1;
    int DOWN = 2;
    int RIGHT = 3;
}
