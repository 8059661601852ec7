/*
 * Checks that push initialisation starts DataCollectionScheduler. The scheduler collects at once,
 * does not collect again within 200 s, and has collected again once 285 s have passed, until it is
 * stopped. The test also checks that a stop followed directly by a start keeps it collecting. A
 * collection is detected as the "device_type" key in the "jpush" preferences. collectedAfter
 * removes the key, advances the main clock, drains the worker looper named "jg_c_hrt" and the main
 * looper, then checks whether the key has returned.
 */
package cn.jiguang.commons.scheduler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class DataCollectionSchedulerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences store = app.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    /**
     * A singleton per process, so it is shared with any other test that ran push init.
     */
    private final DataCollectionScheduler scheduler = DataCollectionScheduler.getInstance();

    /** Runs the main thread and the worker thread until both are quiet, after waiting {@code ms}. */
    private boolean collectedAfter(long ms) {
        // Clearing the key first means a true result can only come from a collection during this
        // call.
        store.edit().remove("device_type").commit();
        // idleFor moves the paused main clock forward and runs the delayed posts that fall due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Several passes let work that moves between the worker and main threads finish before the
        // key is checked.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if ("jg_c_hrt".equals(looper.getThread().getName())) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return store.contains("device_type");
    }

    @Before
    public void stopLeftOverRun() {
        // the scheduler is one per process: another test's push init may have left it running
        scheduler.stop();
        // Drains whatever a stopped run left queued, and clears the key as well.
        collectedAfter(0);
    }

    @Test
    public void pushInitStartsCollectionEvery285SecondsUntilStopped() {
        JPushInterface.init(app);
        assertTrue(scheduler.isRunning());
        assertTrue(collectedAfter(0));
        // Traced: nothing has been collected 200 s after the first collection, but after 85 s
        // more, 285 s in all, it has collected again.
        assertFalse(collectedAfter(200_000));
        assertTrue(collectedAfter(85_000));

        scheduler.stop();
        assertFalse(scheduler.isRunning());
        assertFalse(collectedAfter(0));
        // After stop, a full 285 s goes by with no collection.
        assertFalse(collectedAfter(285_000));
    }

    @Test
    public void quickStopThenStartKeepsCollecting() {
        JPushInterface.init(app);
        collectedAfter(0);

        scheduler.stop();
        scheduler.start();
        // Stopping and starting right away must not lose the run: it collects at once and again
        // 285 s later.
        assertTrue(collectedAfter(0));
        assertTrue(scheduler.isRunning());
        assertTrue(collectedAfter(285_000));
    }
}
