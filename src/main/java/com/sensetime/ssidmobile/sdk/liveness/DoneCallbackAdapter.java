package com.sensetime.ssidmobile.sdk.liveness;

import com.sensetime.ssidmobile.sdk.liveness.LivenessScheduler.DoneCallback;

public class DoneCallbackAdapter implements LivenessScheduler.TimerCallback {

    public final DoneCallback callback;

    /**
     * The scheduler argument is not stored; only the callback is kept.
     */
    public DoneCallbackAdapter(LivenessScheduler scheduler, DoneCallback callback) {
        this.callback = callback;
    }

    @Override
    public native void onFinish();

    @Override
    public native void onTick(long timeLeft);
}
