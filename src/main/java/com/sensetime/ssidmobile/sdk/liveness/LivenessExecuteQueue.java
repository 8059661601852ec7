/*
 * Runs detector work on a dedicated background thread. The constructor starts a HandlerThread, and
 * send or post wraps an ILivenessRunnable in a Message for LivenessHandler, which calls it with
 * the detector on that thread in send order. The handler holds the detector weakly, so queued work
 * is skipped once the detector is collected. quit stops the thread after the messages already due.
 */
package com.sensetime.ssidmobile.sdk.liveness;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class LivenessExecuteQueue {

    public HandlerThread thread;

    public LivenessHandler handler;

    public LivenessExecuteQueue(LivenessDetector detector) {
        thread = new HandlerThread(String.valueOf(System.currentTimeMillis()));
        thread.start();
        // getLooper waits until the started thread has created its looper, so thread.start must
        // come before it.
        handler = new LivenessHandler(thread.getLooper(), detector);
    }

    public void send(int what, ILivenessRunnable runnable) {
        // The what code travels with the message, but handleMessage ignores it and runs only obj.
        handler.obtainMessage(what, runnable).sendToTarget();
    }

    public void post(ILivenessRunnable runnable) {
        send(0, runnable);
    }

    public void quit() {
        thread.quitSafely();
    }

    public interface ILivenessRunnable {
        void run(LivenessDetector detector);
    }

    public class LivenessHandler extends Handler {

        public WeakReference<LivenessDetector> detector;

        public LivenessHandler(Looper looper, LivenessDetector detector) {
            super(looper);
            this.detector = new WeakReference<>(detector);
        }

        @Override
        public void handleMessage(Message msg) {
            LivenessDetector livenessDetector = detector.get();
            // A message whose obj is not an ILivenessRunnable, or that arrives after the detector
            // has been collected, is dropped without error.
            if (livenessDetector != null && msg.obj instanceof ILivenessRunnable) {
                ((ILivenessRunnable) msg.obj).run(livenessDetector);
            }
        }
    }
}
