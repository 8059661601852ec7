/*
 * Robolectric tests of two screens. BrowserActivity.startBrowser must launch from the application
 * context with FLAG_ACTIVITY_NEW_TASK and load the given url into browserView. PrivacyActivity's
 * base-screen helpers must provide a title bar, a loading dialog that counts show and hide
 * requests, and a toast.
 */
package com.dorvotro.yuxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dorvotro.yuxin.ui.activity.BrowserActivity;
import com.dorvotro.yuxin.ui.activity.PrivacyActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Robolectric builds the app's own application class, so the cast gives the AppApplication
     * that startBrowser is called with.
     */
    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startBrowserShowsTheUrlInTheWebView() {
        BrowserActivity.startBrowser(app, "https://service.example/app/index.html");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is checked on the captured intent.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building from the captured intent checks that its url extra, not one made by the test,
        // reaches the web view.
        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertEquals("https://service.example/app/index.html", main.browserView.getUrl());
    }

    @Test
    public void screenWithTitleBarShowsTitleLoadingAndToasts() {
        Intent intent = new Intent(app, PrivacyActivity.class).putExtra("url", "https://service.example/app/sytk.html");
        ActivityController<PrivacyActivity> controller = Robolectric.buildActivity(PrivacyActivity.class, intent).setup();
        PrivacyActivity page = controller.get();
        assertNotNull(page.getTitleBar());
        page.setTitle("用户协议");
        assertEquals("用户协议", page.getTitleBar().getTitleView().getText().toString());

        // Two shows and one hide leave one request counted, so the dialog is still up after the
        // main looper runs 300 ms of posted work; only the second hide brings the count to zero.
        page.showLoading();
        page.showLoading();
        page.hideLoading();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(page.isLoadingShowing());
        page.hideLoading();
        assertFalse(page.isLoadingShowing());

        // The cast picks the CharSequence overload of toast.
        page.toast((CharSequence) "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        // closed with two requests still counted: the loading dialog goes with the screen
        page.showLoading();
        page.showLoading();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The dialog is kept in a local because it is checked again after the screen is destroyed.
        Dialog loading = page.loadingDialog;
        assertTrue(loading.isShowing());
        page.getTitleBar().getLeftView().performClick();
        assertTrue(page.isFinishing());
        controller.destroy();
        assertFalse(loading.isShowing());
    }
}
