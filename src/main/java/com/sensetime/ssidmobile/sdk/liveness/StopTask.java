/*
 * Calls the colour listener's onEnd when run. dispatchFinish posts it, and it does nothing if no
 * colour listener is set at that point.
 */
package com.sensetime.ssidmobile.sdk.liveness;

public class StopTask implements Runnable {
    public final EventDispatcher dispatcher;

    public StopTask(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        OnColorListener listener = dispatcher.colorListener;
        if (listener != null) {
            listener.onEnd();
        }
    }
}
