package com.sensetime.ssidmobile.sdk.liveness.constants;

/**
 * Pixel format of input frames.
 */
public @interface STPixelFormat {
    /**
     * An engine code, not android.graphics.ImageFormat.NV21; the two differ.
     */
    int NV21 = 3;
}
