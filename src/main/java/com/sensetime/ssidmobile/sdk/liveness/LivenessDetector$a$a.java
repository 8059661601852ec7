package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Queue task whose run body is native; holder keeps its enclosing object.
 */
public class LivenessDetector$a$a implements LivenessExecuteQueue.ILivenessRunnable {
    public final LivenessDetector$a holder;

    public LivenessDetector$a$a(final LivenessDetector$a parent) {
        this.holder = parent;
    }

    @Override
    public native void run(final LivenessDetector detector);

}
