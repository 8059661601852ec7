package com.sensetime.ssidmobile.sdk.liveness;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

/**
 * Timers keyed by an int type, with at most one live timer per type.
 */
public class TaskScheduler {

    public TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        return SchedulerHolder.get();
    }

    /**
     * Holder idiom: instance is created when SchedulerHolder is first touched, and the JVM
     * serializes that class initialization.
     */
    public static class SchedulerHolder {

        public static TaskScheduler instance = new TaskScheduler();

        public static TaskScheduler get() {
            return instance;
        }
    }

    /**
     * SparseArray does no locking of its own, keyed by the int task type.
     */
    public SparseArray<TimedTask> tasks = new SparseArray<>();

    /**
     * Runs a timer of the given type on the calling thread's looper: onTick every interval, onFinish
     * after delay. A timer of the same type still running is cancelled first.
     */
    public synchronized void schedule(int type, long delay, long interval, TimerCallback callback) {
        // The old timer of this type is cancelled so its pending messages stop firing. Finished
        // timers stay in the map until cancelled.
        cancelTask(type);
        DelayedTask task = new DelayedTask(this, interval, delay, callback);
        tasks.put(type, task);
        start(task);
    }

    public void schedule(int type, long delay, DoneCallback callback) {
        // An interval equal to the delay gives a single step: onFinish after the delay, with no
        // tick.
        schedule(type, delay, delay, new DoneCallbackAdapter(this, callback));
    }

    public synchronized void cancelTask(int type) {
        TimedTask task = tasks.get(type);
        if (task != null) {
            task.cancel();
            tasks.remove(type);
        }
    }

    public synchronized void cancelAll() {
        // Each timer is cancelled before the map is cleared, so none keeps firing.
        for (int i = 0; i < tasks.size(); i++) {
            tasks.valueAt(i).cancel();
        }
        tasks.clear();
    }

    private void start(TimedTask task) {
        task.start();
    }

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

        public final long interval;

        public final long duration;

        /**
         * Never exceeds duration, because each step is capped at the time left.
         */
        public long elapsed;

        /**
         * Bound to the main looper, so timers can be started from any thread (the engine's upcalls
         * come on the queue thread) and always fire on the UI thread.
         */
        public Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                long now;
                synchronized (TimedTask.this) {
                    // A message that arrives after cancel stops here.
                    if (finished) {
                        return;
                    }
                    // Example: interval 1000, duration 2500 ticks at 1000 and 2000, then finishes
                    // at 2500. The last step is cut to 500.
                    elapsed += Math.min(interval, duration - elapsed);
                    finished = elapsed >= duration;
                    now = elapsed;
                    if (!finished) {
                        // Scheduled under the lock before the callbacks run, so a cancel from
                        // onTick removes it.
                        sendEmptyMessageDelayed(0, Math.min(interval, duration - elapsed));
                    }
                }
                // The callbacks run outside the lock: they may cancel timers from here.
                if (now >= duration) {
                    onFinish();
                } else {
                    onTick(now);
                }
            }
        };

        /**
         * interval must be above 0. With 0, elapsed never grows and messages repeat with no delay.
         */
        public TimedTask(long interval, long duration) {
            this.interval = interval;
            this.duration = duration;
        }

        /**
         * These read the fields without locking.
         */
        public static boolean isFinished(TimedTask task) {
            return task.finished;
        }

        public static long getElapsed(TimedTask task) {
            return task.elapsed;
        }

        public static long getDuration(TimedTask task) {
            return task.duration;
        }

        /**
         * Starts the timer: a tick every interval, the finish once duration has passed.
         */
        public final synchronized void start() {
            // Reset so the same task can be started again.
            finished = false;
            elapsed = 0;
            // A duration of 0, or one shorter than the interval, gives one message and onFinish
            // only.
            handler.sendEmptyMessageDelayed(0, Math.min(interval, duration));
        }

        public abstract void onTick(long elapsed);

        public abstract void onFinish();

        public final synchronized TimedTask cancel() {
            finished = true;
            // Pending messages are dropped. finished stops one already being handled.
            handler.removeMessages(0);
            return this;
        }
    }
}
