package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Carries a single init result code, fixed at construction, to the dispatcher.
 */
public class ModeTask implements Runnable {

    public final int code;

    public final EventDispatcher dispatcher;

    public ModeTask(EventDispatcher dispatcher, int code) {
        this.dispatcher = dispatcher;
        this.code = code;
    }

    @Override
    public void run() {
        OnLivenessListener listener = dispatcher.livenessListener;
        if (listener != null) {
            listener.onInit(ResultCodes.toResult(code));
        }
    }
}
