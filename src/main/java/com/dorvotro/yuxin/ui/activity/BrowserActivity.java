package com.dorvotro.yuxin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorvotro.yuxin.R;
import com.dorvotro.yuxin.app.AppActivity;
import com.dorvotro.yuxin.widget.BrowserView;

/** The main screen: the app's web page. */
public final class BrowserActivity extends AppActivity {

    public static final String INTENT_KEY_IN_URL = "url";

    public BrowserView browserView;

    public static void startBrowser(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(INTENT_KEY_IN_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    public void initView() {
        browserView = findViewById(R.id.wv_main_browser);
    }

    @Override
    public void initData() {
        browserView.loadUrl(getString(INTENT_KEY_IN_URL));
    }
}
