package com.sensetime.ssidmobile.sdk.liveness;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

public class LivenessScheduler {

    public LivenessScheduler() {
    }

    public static native LivenessScheduler b();

    /**
     * Holder idiom: instance is created when SchedulerHolder is first touched, and the JVM
     * serializes that class initialization.
     */
    public static class SchedulerHolder {

        public static LivenessScheduler instance = new LivenessScheduler();

        public static LivenessScheduler get() {
            return instance;
        }
    }

    /**
     * SparseArray does no locking of its own, keyed by the int task type.
     */
    public SparseArray<TimedTask> tasks = new SparseArray<>();

    public native void a(int type, long delay, long interval, TimerCallback callback);

    public native void a(int type, long delay, DoneCallback callback);

    public native void a(int type);

    public native void a();

    private native void a(TimedTask task);

    public interface DoneCallback {
        void onDone();
    }

    public interface TimerCallback {
        void onFinish();

        void onTick(long timeLeft);
    }

    public abstract static class TimedTask {

        /**
         * Starts false; the static accessors below read the fields directly, with no locking.
         */
        public boolean finished = false;

        public final long startTime;

        public final long endTime;

        public long elapsed;

        /**
         * The no-argument Handler binds to the looper of the thread constructing the task, so
         * construction throws on a thread without a looper.
         */
        public Handler handler = new Handler() {
            @Override
            public native void handleMessage(Message msg);
        };

        public TimedTask(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public static boolean isFinished(TimedTask task) {
            return task.finished;
        }

        public static long getElapsed(TimedTask task) {
            return task.elapsed;
        }

        public static long getEndTime(TimedTask task) {
            return task.endTime;
        }

        public final native synchronized void a();

        public abstract void onTick(long elapsed);

        public abstract void onFinish();

        public final native synchronized TimedTask c();
    }
}
