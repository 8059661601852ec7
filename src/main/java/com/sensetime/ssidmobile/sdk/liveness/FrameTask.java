package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Keeps the caller's frame buffer itself; reusing that buffer before run alters what runs.
 */
public class FrameTask implements Runnable {
    public final byte[] frame;

    public final EventDispatcher dispatcher;

    public FrameTask(EventDispatcher dispatcher, byte[] frame) {
        this.dispatcher = dispatcher;
        this.frame = frame;
    }

    @Override
    public native void run();
}
