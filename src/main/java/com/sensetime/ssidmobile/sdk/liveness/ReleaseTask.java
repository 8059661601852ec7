/*
 * Runs EventDispatcher.release when executed, so clearing the listeners can be posted to a handler
 * and take effect after the events queued before it.
 */
package com.sensetime.ssidmobile.sdk.liveness;

public class ReleaseTask implements Runnable {
    public final EventDispatcher dispatcher;

    public ReleaseTask(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.release();
    }
}
