package com.sensetime.ssidmobile.sdk.liveness;

public class DelayedTask extends TaskScheduler.TimedTask {

    public final TaskScheduler.TimerCallback callback;

    /**
     * The scheduler argument is not stored; startTime and endTime go to TimedTask unchanged.
     */
    public DelayedTask(TaskScheduler scheduler, long startTime, long endTime, TaskScheduler.TimerCallback callback) {
        super(startTime, endTime);
        this.callback = callback;
    }

    @Override
    public void onTick(long elapsed) {
        callback.onTick(TaskScheduler.TimedTask.getEndTime(this) - elapsed);
    }

    @Override
    public void onFinish() {
        callback.onFinish();
    }
}
