/*
 * Robolectric tests of the splash screen's consent flow. Without stored consent it shows a
 * ConfirmDialog whose two clickable spans open PrivacyActivity pages. Confirming stores yinsi_code
 * 2 and registers push; posted setup then starts two services and a countdown that opens
 * BrowserActivity with AppConstants.defaultUrl. Refusing raises an AlertDialog whose positive
 * button returns to consent and whose negative button closes the screen. With yinsi_code already 2
 * the countdown starts at once, and a VIEW intent is rebroadcast and ends the screen.
 */
package com.dorvotro.yuxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dorvotro.yuxin.services.MyLocalService;
import com.dorvotro.yuxin.services.WebSocketService;
import com.dorvotro.yuxin.ui.activity.BrowserActivity;
import com.dorvotro.yuxin.ui.activity.PrivacyActivity;
import com.dorvotro.yuxin.ui.activity.SplashActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.common.ui.dialog.AlertDialog;
import app.common.ui.dialog.ConfirmDialog;
import app.core.main.config.AppConstants;
import app.core.prefs.AppPrefs;
import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
    /**
     * Held in a field so tearDown can cancel its countdown even when an assertion fails mid-test.
     */
    private SplashActivity splash;

    @After
    public void tearDown() {
        // Without this, a countdown left running could keep posting ticks after the test ends.
        if (splash != null && splash.countdownTimer != null) {
            splash.countdownTimer.cancel();
        }
        // Clears any process-wide default uncaught-exception handler installed during the test, so
        // it cannot carry over to later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void consentRunsSetupThenCountdownOpensMainScreen() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        splash = controller.get();
        // Setup alone shows the dialog here because no consent value has been stored.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ClickableSpan[] spans = ((Spanned) dialog.contentView.getText()).getSpans(0, dialog.contentView.length(), ClickableSpan.class);
        // The spans are taken in the order they appear in the text, so the two bracketed agreement
        // titles are expected in that order.
        assertEquals("《App用户协议》", spanText(dialog.contentView, spans[0]));
        assertEquals("《App应用隐私政策》", spanText(dialog.contentView, spans[1]));
        // Calling the span's onClick directly starts PrivacyActivity with the privacy page in the
        // "url" extra, while the dialog stays open.
        spans[1].onClick(dialog.contentView);
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://service.example/app/ysxy.html", privacy.getStringExtra("url"));
        // back from the agreement page the open dialog is the only one
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Confirming dismisses the dialog, stores consent as 2 and registers with JPush before
        // anything is idled, so a registration ID already exists at the check.
        dialog.confirmView.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, AppPrefs.getInstance().getPreferences().getInt("yinsi_code", 0));
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());

        // Running 500 ms of main-looper time executes the setup posted after consent. That setup
        // creates the "high_system" channel with the raw call2 sound and sets the channel name
        // "default". It then starts WebSocketService and MyLocalService, in that order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(Uri.parse("android.resource://com.dorvotro.yuxin/raw/call2"), nm.getNotificationChannel("high_system").getSound());
        assertEquals("default", AppConstants.channel);
        assertEquals(WebSocketService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MyLocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        TextView skip = splash.findViewById(R.id.tv_jump);
        // Right after setup, the skip label ends in the seconds left, between 1 and 3.
        assertTrue(skip.getText().toString().matches("点击跳过[1-3]"));

        // The countdown runs in real time, so this can wait up to 10 s; at 0 it opens
        // BrowserActivity and finishes the splash.
        Intent main = waitForStartedActivity(10000);
        assertEquals(BrowserActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(AppConstants.defaultUrl, main.getStringExtra("url"));
        assertEquals("点击跳过0", skip.getText().toString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusingTwiceClosesAndReconsideringKeepsTheDialog() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ConfirmDialog consent = (ConfirmDialog) ShadowDialog.getLatestDialog();

        // The first refusal opens an AlertDialog. Its positive button closes only the alert,
        // leaving consent up and the screen alive.
        consent.cancelView.performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("再考虑一下", alert.positiveView.getText().toString());
        alert.positiveView.performClick();
        assertFalse(alert.isShowing());
        assertTrue(consent.isShowing());
        assertFalse(splash.isFinishing());

        // Refusing again and taking the negative button finishes the screen without storing any
        // consent.
        consent.cancelView.performClick();
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.negativeView.performClick();
        assertTrue(splash.isFinishing());
        assertEquals(0, AppPrefs.getInstance().getPreferences().getInt("yinsi_code", 0));
    }

    @Test
    public void storedConsentStartsCountdownAndSkipOpensMainScreen() {
        // Storing 2 before setup skips the consent dialog entirely and starts the countdown
        // straight away.
        AppPrefs.getInstance().getPreferences().putInt("yinsi_code", 2);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        TextView skip = splash.findViewById(R.id.tv_jump);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertTrue(skip.getText().toString().matches("点击跳过[1-3]"));

        // Back is swallowed while the countdown runs.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        // Skip opens BrowserActivity at once, without waiting for the countdown.
        skip.performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deepLinkIsBroadcastToTheWebDataReceiver() {
        AppPrefs.getInstance().getPreferences().putInt("yinsi_code", 2);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        splash = controller.get();
        Uri link = Uri.parse("yuxin://open?page=order");
        // The link arrives through onNewIntent after setup; the splash forwards it as an explicit
        // broadcast with the same data, then finishes.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, link));

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, since the list holds every broadcast sent so far.
        Intent sent = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.tencent.liteav.action.WED_DATA", sent.getAction());
        assertEquals(link, sent.getData());
        assertEquals("com.tencent.liteav.demo.player.expand.webdata.reveiver.WebDataReceiver", sent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private static String spanText(TextView view, ClickableSpan span) {
        Spanned text = (Spanned) view.getText();
        // The span's start and end offsets slice out its text; trim drops whitespace around the
        // link.
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim();
    }

    /** The countdown's timer ticks in real time and posts to the main thread. */
    private Intent waitForStartedActivity(long millis) throws InterruptedException {
        // Polls every 100 ms of real time, idling the main looper each round so posted ticks run.
        // It returns the first started activity, or null once the deadline passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }
}
