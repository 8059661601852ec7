package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Carries a single mode value, fixed at construction, to the dispatcher.
 */
public class ModeTask implements Runnable {

    public final int mode;

    public final EventDispatcher dispatcher;

    public ModeTask(EventDispatcher dispatcher, int mode) {
        this.dispatcher = dispatcher;
        this.mode = mode;
    }

    @Override
    public void run() {
        OnLivenessListener listener = dispatcher.livenessListener;
        if (listener != null) {
            listener.onInit(ResultCodes.toResult(mode));
        }
    }
}
