/*
 * Shows a web page on its own screen. openPage passes the URL as the "url" extra, and initData
 * loads it into the layout's browser view.
 */
package com.dorvotro.yuxin.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.dorvotro.yuxin.R;
import com.dorvotro.yuxin.app.AppActivity;
import com.dorvotro.yuxin.widget.BrowserView;

/** Shows the user agreement or the privacy policy page. */
public final class PrivacyActivity extends AppActivity {

    public static void openPage(Context context, String url) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("url", url);
        // No NEW_TASK flag is added, so the context must be an activity.
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.privacy_activity;
    }

    /**
     * Nothing to set up here; the view is looked up in initData.
     */
    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        BrowserView browserView = findViewById(R.id.wv_privacy_browser);
        browserView.loadUrl(getString("url"));
    }
}
