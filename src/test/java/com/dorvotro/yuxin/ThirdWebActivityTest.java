/*
 * Robolectric tests of ThirdWebActivity, opened for result from BrowserActivity. A status layout
 * covers loading, and page callbacks driven by hand hide it, set the title and decide which urls
 * stay in the web view. The vendor url used here ends the screen with RESULT_OK, and a load error
 * shows a retry that reloads. XCollapsingToolbarLayout's scrim listener is tested too.
 */
package com.dorvotro.yuxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorvotro.yuxin.ui.activity.BrowserActivity;
import com.dorvotro.yuxin.ui.activity.ThirdWebActivity;
import com.dorvotro.yuxin.widget.XCollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import shared.core.base.RequestCodes;

@RunWith(RobolectricTestRunner.class)
public class ThirdWebActivityTest {

    /**
     * Opens the page the way the app does, from a real BrowserActivity, and builds the screen from
     * the captured intent so its extras match a real launch.
     */
    private ThirdWebActivity open(String url) {
        BrowserActivity main = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", "https://service.example/app/index.html")).setup().get();
        ThirdWebActivity.start(main, url);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The screen must be started for result under RequestCodes.THIRD_WEB.
        assertEquals(RequestCodes.THIRD_WEB, started.requestCode);
        return Robolectric.buildActivity(ThirdWebActivity.class, started.intent).setup().get();
    }

    @Test
    public void pageLoadsWithStatusAndTitleAndVendorUrlEndsWithOk() {
        ThirdWebActivity page = open("https://partner.example/form");
        assertEquals("https://partner.example/form", page.browserView.getUrl());
        // The status layout shows from setup until the first page finishes.
        assertTrue(page.statusLayout.isVisible());
        // the loading animation loops: Robolectric's animator shadow keeps an endless repeat count as 1
        assertEquals(1, page.statusLayout.animView.getRepeatCount());

        // Page events are raised by calling the web view's clients directly with the same url.
        page.browserView.getWebViewClient().onPageFinished(page.browserView, "https://partner.example/form");
        assertFalse(page.statusLayout.isVisible());
        assertEquals(View.GONE, page.progressBar.getVisibility());
        page.browserView.getWebChromeClient().onReceivedTitle(page.browserView, "合作方");
        assertEquals("合作方", page.getTitleBar().getTitleView().getText().toString());

        // Other urls return false and load in place; the vendor url returns true, sets RESULT_OK
        // and finishes the screen.
        assertFalse(page.browserView.getWebViewClient().shouldOverrideUrlLoading(page.browserView, "https://partner.example/next"));
        assertFalse(page.isFinishing());
        assertTrue(page.browserView.getWebViewClient().shouldOverrideUrlLoading(page.browserView, "https://guidecenter.vendor.example/done"));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void loadErrorShowsErrorStatusAndRetryReloads() {
        ThirdWebActivity page = open("https://partner.example/form");
        page.browserView.getWebViewClient().onReceivedError(page.browserView, -2, "net", "https://partner.example/form");
        // Idling runs anything the error callback posted before the status check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.statusLayout.isVisible());
        assertEquals(page.getString(R.string.status_layout_error_request), page.statusLayout.hintView.getText().toString());

        // The reload count is read first, so the assertion counts only the reload from tapping the
        // error layout.
        int reloads = shadowOf((android.webkit.WebView) page.browserView.getView()).getReloadInvocations();
        page.statusLayout.rootView.performClick();
        assertEquals(reloads + 1, shadowOf((android.webkit.WebView) page.browserView.getView()).getReloadInvocations());

        // showEmpty reuses the same status layout with the no-data hint.
        page.showEmpty();
        assertEquals(page.getString(R.string.status_layout_no_data), page.statusLayout.hintView.getText().toString());
    }

    @Test
    public void collapsingToolbarTellsScrimChangesOnce() {
        // Any activity serves as the layout's context; only the listener is under test.
        XCollapsingToolbarLayout layout = new XCollapsingToolbarLayout(open("https://partner.example/form"));
        List<Boolean> seen = new ArrayList<>();
        layout.setOnScrimsListener((l, shown) -> seen.add(shown));
        // A repeated true is not reported again. Only changes reach the listener, which gives
        // [true, false].
        layout.setScrimsShown(true, false);
        layout.setScrimsShown(true, false);
        layout.setScrimsShown(false, false);
        assertEquals(List.of(true, false), seen);
    }
}
