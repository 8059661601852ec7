/*
 * Carries a frame from dispatchOnline to the online data source listener; the array reference is
 * kept, not copied.
 */
package com.sensetime.ssidmobile.sdk.liveness;

public class FrameTask implements Runnable {
    public final byte[] frame;

    public final EventDispatcher dispatcher;

    public FrameTask(EventDispatcher dispatcher, byte[] frame) {
        this.dispatcher = dispatcher;
        this.frame = frame;
    }

    @Override
    public void run() {
        OnOnlineDataSourceListener listener = dispatcher.onlineDataSourceListener;
        LivenessDetector detector = dispatcher.detector;
        // Both the listener and the detector must still be set, and the detector's mOnlineCallback
        // goes along with the frame; after release either is null, and the frame is not uploaded.
        if (listener != null && detector != null) {
            listener.uploadData(frame, detector.mOnlineCallback);
        }
    }
}
