package com.sensetime.ssidmobile.sdk.liveness;

public class DelayedTask extends TaskScheduler.TimedTask {

    public final TaskScheduler.TimerCallback callback;

    /**
     * The scheduler argument is not stored; interval and duration go to TimedTask unchanged.
     */
    public DelayedTask(TaskScheduler scheduler, long interval, long duration, TaskScheduler.TimerCallback callback) {
        super(interval, duration);
        this.callback = callback;
    }

    @Override
    public void onTick(long elapsed) {
        callback.onTick(TaskScheduler.TimedTask.getDuration(this) - elapsed);
    }

    @Override
    public void onFinish() {
        callback.onFinish();
    }
}
