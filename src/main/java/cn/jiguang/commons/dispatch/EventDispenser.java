package cn.jiguang.commons.dispatch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the collection's callbacks one after another on a background thread. */
public final class EventDispenser {

    private static final EventDispenser INSTANCE = new EventDispenser();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "jg_c_dsp");
        thread.setDaemon(true);
        return thread;
    });

    public static EventDispenser getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
