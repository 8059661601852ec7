package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Static holder whose methods are all native; loadState has no initializer, so it reads 0 until
 * something assigns it.
 */
public final class Environ {

    public static int loadState;

    public native static synchronized void a();

    public native static synchronized void b();

    public static native void nativeInit();

    public static native void nativeDeinit();

    public static native void nativeSetLogger(OnLogsListener listener);
}
