/*
 * Delivers a face quality status from dispatchFaceStatus to onUpdateQualityStatus. The listener is
 * read at run time, so a task that runs after release does nothing.
 */
package com.sensetime.ssidmobile.sdk.liveness;

public class StateTask implements Runnable {

    public final int state;

    public final EventDispatcher dispatcher;

    public StateTask(EventDispatcher dispatcher, int state) {
        this.dispatcher = dispatcher;
        this.state = state;
    }

    @Override
    public void run() {
        OnLivenessListener listener = dispatcher.livenessListener;
        if (listener != null) {
            listener.onUpdateQualityStatus(state);
        }
    }
}
