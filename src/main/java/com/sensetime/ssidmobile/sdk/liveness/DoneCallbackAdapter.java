/*
 * Adapts a DoneCallback to the TimerCallback interface: a timer's finish calls onDone, tick
 * updates are dropped, and the scheduler argument is not stored.
 */
package com.sensetime.ssidmobile.sdk.liveness;

import com.sensetime.ssidmobile.sdk.liveness.TaskScheduler.DoneCallback;

public class DoneCallbackAdapter implements TaskScheduler.TimerCallback {

    public final DoneCallback callback;

    public DoneCallbackAdapter(TaskScheduler scheduler, DoneCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFinish() {
        callback.onDone();
    }

    @Override
    public void onTick(long timeLeft) {
    }
}
