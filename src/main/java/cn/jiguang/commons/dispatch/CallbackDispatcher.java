/*
 * One shared executor that the collection code reaches through the static instance.
 */
package cn.jiguang.commons.dispatch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the collection's callbacks one after another on a background thread. */
public final class CallbackDispatcher {

    private static final CallbackDispatcher INSTANCE = new CallbackDispatcher();

    /**
     * A single thread runs the callbacks one at a time, in the order they were submitted. The
     * thread is a daemon, so it does not keep the process from exiting, and it carries a fixed
     * name.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "jg_c_dsp");
        thread.setDaemon(true);
        return thread;
    });

    public static CallbackDispatcher getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
