package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Carries a single progress value, fixed at construction, to the dispatcher.
 */
public class ProgressTask implements Runnable {

    public final int progress;

    public final EventDispatcher dispatcher;

    public ProgressTask(EventDispatcher dispatcher, int progress) {
        this.dispatcher = dispatcher;
        this.progress = progress;
    }

    @Override
    public void run() {
        OnLivenessListener listener = dispatcher.livenessListener;
        if (listener != null) {
            listener.onUpdateStage(progress);
        }
    }
}
