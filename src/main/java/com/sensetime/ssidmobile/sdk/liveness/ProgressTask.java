package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Carries a single stage value, fixed at construction, to the dispatcher.
 */
public class ProgressTask implements Runnable {

    public final int stage;

    public final EventDispatcher dispatcher;

    public ProgressTask(EventDispatcher dispatcher, int stage) {
        this.dispatcher = dispatcher;
        this.stage = stage;
    }

    @Override
    public void run() {
        OnLivenessListener listener = dispatcher.livenessListener;
        if (listener != null) {
            listener.onUpdateStage(stage);
        }
    }
}
