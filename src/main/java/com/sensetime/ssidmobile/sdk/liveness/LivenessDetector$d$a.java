package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Timer callback; both the tick and the finish handlers are native.
 */
public class LivenessDetector$d$a implements TaskScheduler.TimerCallback {
    public final LivenessDetector$d holder;

    public LivenessDetector$d$a(final LivenessDetector$d parent) {
        this.holder = parent;
    }

    @Override
    public native void onFinish();

    @Override
    public native void onTick(long millis);

}
