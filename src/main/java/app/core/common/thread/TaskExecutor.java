/*
 * One shared cached thread pool that every caller reaches through the static instance.
 */
package app.core.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's background threads. */
public final class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();
    /**
     * A cached pool reuses idle threads and starts a new one whenever all are busy, with no upper
     * bound. Tasks may therefore run in parallel and in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
