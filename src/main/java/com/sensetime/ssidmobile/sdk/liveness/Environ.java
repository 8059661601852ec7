package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Static holder of the engine's global calls; loadState has no initializer, so it reads 0 until
 * something assigns it.
 */
public final class Environ {

    public static int loadState;

    public static synchronized void init() {
        nativeInit();
        loadState = 1;
    }

    public static synchronized void deinit() {
        nativeDeinit();
        loadState = 0;
    }

    public static void nativeInit() {
        SsidLivenessJni.init();
    }

    public static void nativeDeinit() {
        SsidLivenessJni.deinit();
    }

    public static void nativeSetLogger(OnLogsListener listener) {
        SsidLivenessJni.setLogger(listener);
    }
}
