package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Colour liveness: the screen shows each colour the detector asks for.
 */
public interface OnColorListener {

    void onStart();

    /**
     * color is an STColor ARGB value; index counts among count colours.
     */
    void onUpdateColor(int color, int index, int count);

    void onEnd();
}
