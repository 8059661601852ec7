package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Scheduler done callback with a native body.
 */
public class LivenessDetector$e$a implements TaskScheduler.DoneCallback {
    public final LivenessDetector$e holder;

    public LivenessDetector$e$a(final LivenessDetector$e parent) {
        this.holder = parent;
    }

    @Override
    public native void onDone();

}
