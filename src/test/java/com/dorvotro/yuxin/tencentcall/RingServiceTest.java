/*
 * Runs RingService through one unanswered call on Robolectric's paused main looper. It checks the
 * foreground notification, when the ringtone starts and starts looping, and when the service gives
 * up. ShadowMediaPlayer needs media info registered for the ringtone resource before the service
 * prepares its player, and the test subscribes to EventBus to collect the codes the service posts.
 */
package com.dorvotro.yuxin.tencentcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dorvotro.yuxin.R;
import com.dorvotro.yuxin.app.MessageWrap;
import com.dorvotro.yuxin.ui.activity.RingCallActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.core.prefs.AppPrefs;

// RingService is instrumented so that its System.currentTimeMillis follows the looper's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dorvotro.yuxin.tencentcall")
public class RingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Codes of every MessageWrap posted while this test is registered.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onMessage(MessageWrap message) {
        events.add(message.code);
    }

    @Test
    public void ringsAfterFiveSecondsAndTimesOutEightySecondsAfterTheCall() throws Exception {
        // no roomCallTime stored: the service counts from its own start
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.call2),
                new ShadowMediaPlayer.MediaInfo(30_000, 0));
        // The ringtone is registered above as 30 seconds long. roomId 321 in the store matches the
        // room extra, and the test later sees the service reset it.
        AppPrefs.getInstance().getStore().putInt("roomId", 321);
        EventBus.getDefault().register(this);
        RingService service = Robolectric.buildService(RingService.class, new Intent(app, RingService.class).putExtra("room", 321))
                .create().startCommand(0, 1).get();

        // Reads the notification the service passed when it went to the foreground.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // a phoneCall foreground service needs its own permission from Android 14 on
        assertTrue(List.of(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.FOREGROUND_SERVICE_PHONE_CALL));
        // Tapping the notification opens RingCallActivity for the same room.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RingCallActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(321, open.getIntExtra("room_id", 0));

        // No sound plays during the first 5 seconds; at 5 seconds the ringtone plays once, not
        // looping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(RingService.getRingPlayer().isPlaying());
        assertFalse(RingService.getRingPlayer().isLooping());
        // At 36 seconds, past the end of the 30-second clip at 35, the player has been set to
        // loop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(RingService.getRingPlayer().isLooping());

        // Elapsed looper time is 5 + 31 + 42 = 78 seconds, short of the 80-second limit; 7 more
        // seconds, to 85, pass it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // On timeout the service stops itself, resets roomId to 0 and posts exactly one
        // MessageWrap, with code 1003.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, AppPrefs.getInstance().getStore().getInt("roomId", 0));
        assertEquals(List.of(1003), events);
        EventBus.getDefault().unregister(this);
    }
}
