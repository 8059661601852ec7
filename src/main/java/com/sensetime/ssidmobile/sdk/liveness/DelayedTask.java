package com.sensetime.ssidmobile.sdk.liveness;

public class DelayedTask extends LivenessScheduler.TimedTask {

    public final LivenessScheduler.TimerCallback callback;

    /**
     * The scheduler argument is not stored; startTime and endTime go to TimedTask unchanged.
     */
    public DelayedTask(LivenessScheduler scheduler, long startTime, long endTime, LivenessScheduler.TimerCallback callback) {
        super(startTime, endTime);
        this.callback = callback;
    }

    @Override
    public native void onTick(long elapsed);

    @Override
    public native void onFinish();
}
