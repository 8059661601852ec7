/*
 * Checks that CrashHandler.install takes over the default uncaught-exception handler and refuses a
 * second install. It then checks that a crash records its time, finishes an open screen, stops two
 * services and runs the exit step. It also checks that CrashActivity's restart button opens
 * SplashActivity. The static exitStep is swapped for a flag so the test process keeps running, and
 * restore puts both exitStep and the default handler back after each test.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorvotro.yuxin.services.MyLocalService;
import com.dorvotro.yuxin.services.WebSocketService;
import com.dorvotro.yuxin.ui.activity.CrashActivity;
import com.dorvotro.yuxin.ui.activity.SplashActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured at construction, before any test replaces it.
     */
    private final Runnable realExit = CrashHandler.exitStep;

    @After
    public void restore() {
        // The default handler is process-wide, so it is cleared to keep the installed one from
        // reaching other tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashHandler.exitStep = realExit;
    }

    @Test
    public void crashSavesTimeFinishesScreensStopsServicesAndExits() {
        // Starts with no handler, so install sees a clean state.
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashHandler.install(app);
        assertThrows(IllegalStateException.class, () -> CrashHandler.install(app));
        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class).setup().get();
        AtomicBoolean exited = new AtomicBoolean();
        CrashHandler.exitStep = () -> exited.set(true);

        // The crash is delivered by calling the installed handler directly on the test thread, not
        // by throwing.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        // getLong falls back to 0, so any positive value proves a time was written.
        assertTrue(app.getSharedPreferences(CrashHandler.CRASH_PREFS_FILE, Context.MODE_PRIVATE)
                .getLong(CrashHandler.KEY_CRASH_TIME, 0) > 0);
        assertTrue(screen.isFinishing());
        // Stopped services come out in the order they were stopped: the local service first, then
        // the web-socket one.
        assertEquals(MyLocalService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(WebSocketService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(exited.get());
    }

    @Test
    public void crashScreenRestartsTheApp() {
        // start only records an intent. The screen is then built from that intent so it gets
        // whatever start put into it.
        CrashActivity.start(app, new RuntimeException("boom"));
        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The restart button is found by position, as the first child of the first child of the
        // content view. Any change to that layout breaks this lookup.
        Button restart = (Button) ((LinearLayout) content.getChildAt(0)).getChildAt(0);

        restart.performClick();

        assertEquals(SplashActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
