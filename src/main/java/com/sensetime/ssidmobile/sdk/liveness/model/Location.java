package com.sensetime.ssidmobile.sdk.liveness.model;

/**
 * A point of a face position, in frame pixels.
 */
public class Location {

    /**
     * Frame pixels, not view pixels; floats keep sub-pixel positions.
     */
    public float x;
    public float y;

    public Location(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
