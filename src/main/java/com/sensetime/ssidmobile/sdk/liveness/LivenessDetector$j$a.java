package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Scheduler done callback with a native body.
 */
public class LivenessDetector$j$a implements TaskScheduler.DoneCallback {
    public final LivenessDetector$j holder;

    public LivenessDetector$j$a(final LivenessDetector$j parent) {
        this.holder = parent;
    }

    @Override
    public native void onDone();
}
