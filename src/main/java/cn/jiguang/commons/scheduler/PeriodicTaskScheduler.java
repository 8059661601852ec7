/*
 * Runs a callback at a fixed, clamped interval on a dedicated HandlerThread, with start and stop
 * routed through the main looper first. requestStart and requestStop flip startRequested and post
 * a message to the main Handler. On the main thread, startTask and stopTask flip running and post
 * the real start or stop work to the worker thread. On start the worker announces onStarted, fires
 * the first tick at once, and each tick reschedules itself with postDelayed until running is false
 * or the thread dies. Callbacks reach the caller either as TaskMessage objects handled on the main
 * thread or, in async mode, as runnables given to CallbackDispatcher.
 */
package cn.jiguang.commons.scheduler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.jiguang.commons.dispatch.CallbackDispatcher;
import cn.jiguang.commons.logging.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Periodic Task Scheduler
 * Triggers tasks at a fixed interval on a background thread
 */
public class PeriodicTaskScheduler {

    /** Runs one periodic execution. */
    private final Runnable periodicRunnable = new Runnable() {
        // This one instance is both what scheduleNext posts and the token stopTaskInternal passes
        // to removeCallbacks, so the two must stay the same object.
        public void run() {
            triggerExecution();
        }
    };

    /** Runs the start logic on the worker thread. */
    private final Runnable startRunnable = new Runnable() {
        public void run() {
            startTaskInternal();
        }
    };

    /** Runs the stop logic on the worker thread. */
    private final Runnable stopRunnable = new Runnable() {
        public void run() {
            stopTaskInternal();
        }
    };

    /** Notifies the external callback of start. */
    private final Runnable startedCallbackRunnable = new Runnable() {
        public void run() {
            notifyStarted();
        }
    };

    /** Notifies the external callback of stop. */
    private final Runnable stoppedCallbackRunnable = new Runnable() {
        public void run() {
            notifyStopped();
        }
    };

    /** Triggered inside async mode to execute the callback. */
    private final class AsyncTaskRunnable implements Runnable {
        /**
         * One instance serves every async tick; dispatchTaskCallback sets this value just before
         * handing the object to the dispatcher.
         */
        private long triggerTime = 0L;

        void setTriggerTime(long triggerTime) {
            this.triggerTime = triggerTime;
        }

        public void run() {
            try {
                Logger.debug("PeriodicTaskScheduler", "executing async task callback");
                callback.onTask(triggerTime);
                Logger.debug("PeriodicTaskScheduler", "async task callback completed");
            } catch (Exception e) {
                Logger.debug("PeriodicTaskScheduler", "err in async callback", e);
                // Exceptions from onTask in async mode are counted here and reported back through
                // onError on the same thread.
                errorCount.incrementAndGet();
                if (callback != null) {
                    callback.onError("async callback err: " + e.getMessage());
                }
            }
        }
    }

    /** Transports error notifications in async mode. */
    private final class AsyncError implements Runnable {
        /**
         * One instance, like asyncTask: dispatchError overwrites the message before each execute.
         */
        private String errorMessage;

        void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void run() {
            try {
                if (callback != null) {
                    callback.onError(errorMessage);
                }
            } catch (Exception e) {
                Logger.debug("PeriodicTaskScheduler", "err in async error callback", e);
            }
        }
    }
    
    // Callback interface
    public interface TaskCallback {
        /**
         * Sent from the worker when a start takes effect, before the first onTask is dispatched.
         */
        void onStarted();
        void onStopped();
        /**
         * triggerTime is the wall-clock millisecond stamp taken when the tick fired, not when the
         * callback runs.
         */
        void onTask(long triggerTime);
        void onError(String error);
    }

    // Task scheduling interval
    private volatile long interval;
    
    // Callback for task execution
    private volatile TaskCallback callback;

    // Handler and thread
    private final HandlerThread workerThread;
    /**
     * Runs on workerThread's looper, so start work, stop work and every tick run one at a time in
     * the order posted.
     */
    private final Handler workerHandler;
    /**
     * Bound to the main looper whatever thread builds this object; it receives start and stop
     * requests and sync-mode callbacks.
     */
    private final Handler mainHandler;
    private final CallbackDispatcher dispatcher;

    // Task state
    private final AtomicBoolean running;
    /**
     * Separate from running: it lets repeated requestStart or requestStop calls post at most one
     * message until the opposite call is made.
     */
    private final AtomicBoolean startRequested;
    private final AtomicLong taskCount;
    private final AtomicLong lastTriggerTime;
    /**
     * Sums how long each tick took to dispatch. In sync mode the callback runs later on the main
     * thread, so only the enqueue is timed.
     */
    private final AtomicLong totalDuration;
    /**
     * Raised on a dead worker thread, on a failing tick, on an onTask exception in async mode, and
     * on any exception from a sync-mode callback.
     */
    private final AtomicLong errorCount;
    private final AsyncTaskRunnable asyncTask;
    private final AsyncError asyncError;
    private volatile boolean asyncMode;

    public PeriodicTaskScheduler(long interval, boolean asyncMode) {
        // Clamped before anything else reads it; see clampInterval.
        this.interval = clampInterval(interval);
        this.asyncMode = asyncMode;
        this.taskCount = new AtomicLong(0);
        this.lastTriggerTime = new AtomicLong(0);
        this.totalDuration = new AtomicLong(0);
        this.errorCount = new AtomicLong(0);
        this.asyncTask = new AsyncTaskRunnable();
        this.asyncError = new AsyncError();
        this.running = new AtomicBoolean(false);
        this.startRequested = new AtomicBoolean(false);
        this.mainHandler = createMainHandler();
        this.workerThread = createWorkerThread();
        // The thread must already be started: HandlerThread.getLooper returns null for a thread
        // that is not alive, and otherwise blocks until the looper exists.
        this.workerHandler = new Handler(workerThread.getLooper());
        this.dispatcher = CallbackDispatcher.getInstance();
        Logger.debug("PeriodicTaskScheduler", "PeriodicTaskScheduler initialized with interval: " + this.interval + "ms");
    }
    
    /**
     * Set callback for task execution
     */
    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }
    
    private Handler createMainHandler() {
        // Subclassed so that every message goes through processMessage.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };
    }

    private HandlerThread createWorkerThread() {
        HandlerThread thread = new HandlerThread("jg_c_hrt");
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
        return thread;
    }

    /**
     * Process messages on main thread
     */
    private void processMessage(Message msg) {
        try {
            // Runs on the main thread, so start and stop requests are applied one at a time in the
            // order they were sent.
            switch (msg.what) {
                case MSG_START_TASK:
                    handleStartMessage();
                    break;
                case MSG_STOP_TASK:
                    handleStopMessage();
                    break;
                case MSG_CALLBACK:
                    handleTaskMessage(msg);
                    break;
                default:
                    // Unknown message type, ignore
                    break;
            }
        } catch (Exception e) {
            // Log error but don't crash main thread
            Logger.debug("PeriodicTaskScheduler", "Error handling main thread message: " + e.getMessage(), e);
        }
    }
    
    private void handleStartMessage() {
        startTask();
    }
    
    private void handleStopMessage() {
        stopTask();
    }
    
    private void handleTaskMessage(Message msg) {
        // If the callback is cleared after a message was queued, that message is dropped without
        // notice.
        if (callback == null) {
            return; // No callback set
        }
        
        // For MSG_CALLBACK the object is always a TaskMessage, because only dispatchTaskCallback,
        // dispatchError, startTaskInternal and stopTaskInternal send that code.
        TaskMessage taskMsg = (TaskMessage) msg.obj;
        if (taskMsg == null) {
            return; // Invalid message data
        }
        
        try {
            switch (taskMsg.type) {
                case TaskMessage.TYPE_TASK:
                    callback.onTask(taskMsg.longValue);
                    break;
                case TaskMessage.TYPE_STARTED:
                    callback.onStarted();
                    break;
                case TaskMessage.TYPE_STOPPED:
                    callback.onStopped();
                    break;
                case TaskMessage.TYPE_ERROR:
                    callback.onError(taskMsg.stringValue);
                    break;
                default:
                    // Unknown message type, ignore
                    break;
            }
        } catch (Exception e) {
            // Log error but don't crash main thread
            Logger.debug("PeriodicTaskScheduler", "Error in main thread callback: " + e.getMessage(), e);
            errorCount.incrementAndGet();
        }
    }
    
    private long clampInterval(long interval) {
        // Bounds are inclusive. For example, 10000 becomes 30000, 600000 becomes 300000, and
        // 285000 is kept.
        if (interval < 30000) {
            Logger.warn("PeriodicTaskScheduler", "Task interval too small, using minimum: 30000");
            return 30000;
        }
        if (interval > 300000) {
            Logger.warn("PeriodicTaskScheduler", "Task interval too large, using maximum: 300000");
            return 300000;
        }
        return interval;
    }
    
    private void triggerExecution() {
        
        // These early returns come before the try, so its finally and scheduleNext are skipped.
        // The tick chain ends here until a new start posts startRunnable.
        if (!running.get()) {
            Logger.debug("PeriodicTaskScheduler", "Task scheduler not running, skipping task");
            return; // Scheduler stopped, don't execute
        }
        
        if (!workerThread.isAlive()) {
            Logger.error("PeriodicTaskScheduler", "Background thread is not alive: " + workerThread.getState());
            errorCount.incrementAndGet();
            return;
        }
        
        long startTime = System.currentTimeMillis();
        try {
            
            long currentTime = System.currentTimeMillis();
            // The counter and timestamp are updated before dispatch, so they count ticks fired,
            // not callbacks completed.
            taskCount.incrementAndGet();
            lastTriggerTime.set(currentTime);
            
            Logger.debug("PeriodicTaskScheduler", "Task triggered at: " + currentTime + ", task count: " + taskCount.get());
            
            if (callback != null) {
                dispatchTaskCallback(currentTime);
            } else {
                Logger.debug("PeriodicTaskScheduler", "No task callback set");
            }
            
        } catch (Exception e) {
            Logger.debug("PeriodicTaskScheduler", "Error in task handling", e);
            errorCount.incrementAndGet();
            
            // Notify the callback of the error
            if (callback != null) {
                dispatchError("Task error: " + e.getMessage());
            }
        } finally {
            // Update duration and schedule next task
            long duration = System.currentTimeMillis() - startTime;
            totalDuration.addAndGet(duration);
            
            Logger.debug("PeriodicTaskScheduler", "Task execution completed in " + duration + "ms");
            // Reached on success and on failure, so one failing tick does not end the loop.
            scheduleNext();
        }
    }
    
    /**
     * Sync mode sends a message the main handler routes through handleTaskMessage; async mode
     * hands the shared runnable to CallbackDispatcher.
     */
    private void dispatchTaskCallback(long triggerTime) {
        if (asyncMode) {
            // Execute callback in async mode
            asyncTask.setTriggerTime(triggerTime);
            dispatcher.execute(asyncTask);
        } else {
            // Send callback message to main thread
            Logger.debug("PeriodicTaskScheduler", "sending task callback to main thread");
            // obtainMessage takes a Message from the pool, and sendToTarget queues it on the main
            // looper, where handleTaskMessage unwraps the TaskMessage.
            mainHandler.obtainMessage(MSG_CALLBACK, new TaskMessage(TaskMessage.TYPE_TASK, triggerTime)).sendToTarget();
        }
    }
    
    private void dispatchError(String errorMessage) {
        if (asyncMode) {
            // Execute error callback in async mode
            asyncError.setErrorMessage(errorMessage);
            dispatcher.execute(asyncError);
        } else {
            // Send error callback message to main thread
            mainHandler.obtainMessage(MSG_CALLBACK, new TaskMessage(TaskMessage.TYPE_ERROR, errorMessage)).sendToTarget();
        }
    }
    
    private void startTask() {
        // Start the scheduler (called from main thread)
        if (running.compareAndSet(false, true)) {
            Logger.debug("PeriodicTaskScheduler", "Task scheduler started with interval: " + interval + "ms");
            // Only the call that wins the compareAndSet posts startRunnable, so a second
            // MSG_START_TASK while running does nothing.
            workerHandler.post(startRunnable);
        }
    }
    
    /**
     * Actual start logic that runs on background thread
     */
    private void startTaskInternal() {
        try {
            // Send started callback
            if (callback != null) {
                // The started notice is queued before the first tick. In sync mode both go through
                // mainHandler in order, so onStarted is handled before the first onTask.
                if (asyncMode) {
                    dispatcher.execute(startedCallbackRunnable);
                } else {
                    mainHandler.obtainMessage(MSG_CALLBACK, new TaskMessage(TaskMessage.TYPE_STARTED)).sendToTarget();
                }
            }
            
            // Start first task immediately
            Logger.debug("PeriodicTaskScheduler", "triggering first task immediately");
            // Runs the first tick on this worker call; its finally schedules every later tick.
            triggerExecution();
            
        } catch (Exception e) {
            Logger.debug("PeriodicTaskScheduler", "err in startTaskInternal", e);
            // Resetting running on failure stops scheduleNext from posting more ticks and lets a
            // later startTask pass its compareAndSet.
            running.set(false);
        }
    }
    
    private void stopTask() {
        // Stop the scheduler (called from main thread)
        if (running.compareAndSet(true, false)) {
            Logger.debug("PeriodicTaskScheduler", "Task scheduler stopped");
            // Only the call that flips running from true to false posts stopRunnable. The flag
            // change alone already makes any queued tick return early.
            workerHandler.post(stopRunnable);
        }
    }
    
    /**
     * Actual stop logic that runs on background thread
     */
    private void stopTaskInternal() {
        try {
            // Send stopped callback
            if (callback != null) {
                // Runs on the worker after any tick already running there has finished. The
                // stopped notice is sent before the pending tick is removed.
                if (asyncMode) {
                    dispatcher.execute(stoppedCallbackRunnable);
                } else {
                    mainHandler.obtainMessage(MSG_CALLBACK, new TaskMessage(TaskMessage.TYPE_STOPPED)).sendToTarget();
                }
            }
            
            // Cancel the pending tick only: a start queued by a quick stop then start must stay.
            workerHandler.removeCallbacks(periodicRunnable);
            
        } catch (Exception e) {
            Logger.debug("PeriodicTaskScheduler", "err in stopTaskInternal", e);
        }
    }
    
    /**
     * Async-mode counterpart of the TYPE_STARTED message; exceptions are logged but not counted in
     * errorCount.
     */
    private void notifyStarted() {
        try {
            if (callback != null) {
                callback.onStarted();
            }
        } catch (Exception e) {
            Logger.debug("PeriodicTaskScheduler", "err in started callback", e);
        }
    }
    
    private void notifyStopped() {
        try {
            if (callback != null) {
                callback.onStopped();
            }
        } catch (Exception e) {
            Logger.debug("PeriodicTaskScheduler", "err in stopped callback", e);
        }
    }
    
    private void scheduleNext() {
        // interval is read each time a tick is scheduled. With 285000 and a tick dispatched at
        // time T, the next tick is posted for about T plus 285000 ms plus that tick's own
        // duration, because the delay starts after dispatch.
        if (running.get() && workerThread.isAlive()) {
            Logger.debug("PeriodicTaskScheduler", "Scheduling next task in " + interval + "ms");
            workerHandler.postDelayed(periodicRunnable, interval);
        } else {
            Logger.debug("PeriodicTaskScheduler", "Task scheduler not running or background thread dead, skipping next task");
        }
    }
    
    // ==================== Task Message Container ====================
    
    /**
     * Typed message container for task callbacks
     */
    private static final class TaskMessage {
        /**
         * Matched by content in handleTaskMessage's string switch, so the strings only need to
         * stay distinct.
         */
        static final String TYPE_TASK = "task";
        static final String TYPE_STARTED = "started";
        static final String TYPE_STOPPED = "stopped";
        static final String TYPE_ERROR = "error";
        
        final String type;
        final long longValue;
        final String stringValue;
        
        /**
         * Used for the started and stopped notices, which carry no payload.
         */
        TaskMessage(String type) {
            this.type = type;
            this.longValue = 0;
            this.stringValue = null;
        }
        
        TaskMessage(String type, long triggerTime) {
            this.type = type;
            this.longValue = triggerTime;
            this.stringValue = null;
        }
        
        TaskMessage(String type, String errorMessage) {
            this.type = type;
            this.longValue = 0;
            this.stringValue = errorMessage;
        }
    }
    
    // ==================== Message Constants ====================
    
    private static final int MSG_START_TASK = 2;
    private static final int MSG_STOP_TASK = 3;
    private static final int MSG_CALLBACK = 4;
    
    // ==================== Public API ====================
    
    /**
     * Request to start the scheduler
     */
    public void requestStart() {
        // Only a false-to-true change posts MSG_START_TASK, so repeated calls before a requestStop
        // queue one message. The start itself happens later on the main thread.
        if (startRequested.compareAndSet(false, true)) {
            mainHandler.sendEmptyMessage(MSG_START_TASK);
        }
    }
    
    /**
     * Request to stop the scheduler
     */
    public void requestStop() {
        // Mirrors requestStart: without an earlier successful requestStart this does nothing, and
        // the actual stop runs later through stopTask.
        if (startRequested.compareAndSet(true, false)) {
            mainHandler.sendEmptyMessage(MSG_STOP_TASK);
        }
    }
}
