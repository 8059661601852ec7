package com.sensetime.ssidmobile.sdk.liveness.constants;

/**
 * Colours flashed in colour liveness, as ARGB ints (they reach OnColorListener.onUpdateColor).
 */
public @interface STColor {
    /**
     * Each alpha byte is FF, so every colour is fully opaque.
     */
    int BLUE = 0xFF0000FF;
    int GREEN = 0xFF00FF00;
    int RED = 0xFFFF0000;
    int YELLOW = 0xFFFFFF00;
}
