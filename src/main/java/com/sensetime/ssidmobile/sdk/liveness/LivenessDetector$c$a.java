package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Scheduler done callback with a native body.
 */
public class LivenessDetector$c$a implements TaskScheduler.DoneCallback {
    public final LivenessDetector$c holder;

    public LivenessDetector$c$a(final LivenessDetector$c parent) {
        this.holder = parent;
    }

    @Override
    public native void onDone();

}
