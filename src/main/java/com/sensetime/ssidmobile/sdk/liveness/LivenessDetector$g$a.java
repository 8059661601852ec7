package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Queue task that carries a byte payload for its native run.
 */
public class LivenessDetector$g$a implements LivenessExecuteQueue.ILivenessRunnable {
    public final LivenessDetector$g owner;
    public final byte[] bytes;

    public LivenessDetector$g$a(final LivenessDetector$g parent, final byte[] bytes) {
        this.owner = parent;
        this.bytes = bytes;
    }

    @Override
    public native void run(final LivenessDetector detector);

}
