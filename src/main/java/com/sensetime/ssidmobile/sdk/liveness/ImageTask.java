package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Captures the frame size and orientation when it is created; the final primitive fields keep a
 * queued run from seeing later changes.
 */
public class ImageTask implements Runnable {
    public final int width;
    public final int height;
    public final int orientation;
    public final EventDispatcher dispatcher;

    public ImageTask(EventDispatcher dispatcher, final int width, final int height, final int orientation) {
        this.dispatcher = dispatcher;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    @Override
    public void run() {
        OnColorListener listener = dispatcher.colorListener;
        if (listener != null) {
            listener.onUpdateColor(width, height, orientation);
        }
    }
}
