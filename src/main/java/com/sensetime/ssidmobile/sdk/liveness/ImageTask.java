package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Captures the colour, its index and the number of colours when it is created; the final primitive fields keep a
 * queued run from seeing later changes.
 */
public class ImageTask implements Runnable {
    public final int color;
    public final int index;
    public final int count;
    public final EventDispatcher dispatcher;

    public ImageTask(EventDispatcher dispatcher, final int color, final int index, final int count) {
        this.dispatcher = dispatcher;
        this.color = color;
        this.index = index;
        this.count = count;
    }

    @Override
    public void run() {
        OnColorListener listener = dispatcher.colorListener;
        if (listener != null) {
            listener.onUpdateColor(color, index, count);
        }
    }
}
