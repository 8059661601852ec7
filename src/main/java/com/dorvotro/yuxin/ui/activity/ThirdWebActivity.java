/*
 * Shows a web page whose address comes from the "url" intent extra and reports back to the
 * launching activity. start() opens it for a result, initView() builds the browser inside the
 * status layout, and initData() attaches the page clients and loads the address. WebViewHandler
 * turns page events into progress-bar and status-layout changes. It also ends the screen with
 * RESULT_OK when navigation reaches one of a fixed set of host prefixes. WebChromeHandler feeds
 * load progress, page title and favicon into the progress bar and toolbar. The back key and the
 * toolbar's left button step back through page history before the screen closes.
 */
package com.dorvotro.yuxin.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RawRes;
import androidx.annotation.StringRes;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebView;
import com.dorvotro.yuxin.R;
import com.dorvotro.yuxin.app.AppActivity;
import com.dorvotro.yuxin.widget.BrowserView;
import com.dorvotro.yuxin.widget.StatusLayout;

import shared.core.app.action.StatusHelper;
import shared.core.base.RequestCodes;

/**
 * 第三方应用跳转本地应用 页面
 */
public class ThirdWebActivity extends AppActivity
        implements shared.core.app.action.StatusHolder, OnRefreshListener {

    /**
     * Built in code rather than inflated, so it stays null until initView() runs; initData() and
     * every handler depend on it.
     */
    public BrowserView browserView;
    public ProgressBar progressBar;
    public StatusLayout statusLayout;
    public String tag = "myTag";

    /**
     * Shared by pull-to-refresh and the retry click of the error layout; it reloads the current
     * page, not the starting address.
     */
    private void reloadWebView() {
        browserView.reload();
    }

    @Override
    public StatusLayout getStatusLayout() {
        return this.statusLayout;
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void initView() {
        statusLayout =findViewById(R.id.hl_browser_hint);
        progressBar=findViewById(R.id.pb_browser_progress);
        // The browser is added as a child of the status layout, so it sits inside the view that
        // the StatusHelper calls switch between loading, error and content states.
        browserView=new BrowserView(this);
        statusLayout.addView(browserView);
        browserView.setLifecycleOwner(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while page history exists; on the first page it falls
        // through to the default handling.
        if(keyCode== KeyEvent.KEYCODE_BACK&&this.browserView.canGoBack()){
            this.browserView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onLeftClick(View view) {
        // Same history rule as the back key, but with no history the screen is closed directly.
        if(this.browserView.canGoBack()){
            this.browserView.goBack();
        }else{
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onRightClick(View view) {
        // Loads the starting address again, under the same "url" key that start() writes, instead
        // of reloading whatever page is now shown.
        this.browserView.loadUrl(getString("url"));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initData() {
        // The loading state set here is cleared by onPageFinished() via showComplete(), or
        // replaced by the error layout from onReceivedError().
        showLoading();
        // Both clients are set before loadUrl() so the events of the first page already reach
        // them.
        this.browserView.setBrowserViewClient(new WebViewHandler());
        this.browserView.setBrowserChromeClient(new WebChromeHandler(this.browserView));
        this.browserView.loadUrl(getString("url"));

    }

    /**
     * A null or empty url returns without launching anything. The caller receives the outcome
     * under RequestCodes.THIRD_WEB, and RESULT_OK is set only by WebViewHandler.
     */
    public static void start(Activity activity, String url){
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent =new Intent(activity,ThirdWebActivity.class);
        intent.putExtra("url",url);
        activity.startActivityForResult(intent, RequestCodes.THIRD_WEB);

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        reloadWebView();
    }


    @Override
    public int getLayoutId() {
        return R.layout.browser_activity;
    }

    @Override
    public void showComplete() {
        StatusHelper.showComplete(this);
    }

    @SuppressLint("ResourceType")
    @Override
    public void showLoading() {
        StatusHelper.showLoading(this);
    }

    @Override
    public void showLoading(@RawRes int rawResId) {
        StatusHelper.showLoading(this,rawResId);
    }



    @Override
    public void showError(View.OnClickListener clickListener) {
        StatusHelper.showError(this,clickListener);
    }

    @Override
    public void showLayout(Drawable icon, CharSequence title, View.OnClickListener clickListener) {
        StatusHelper.showLayout(this,icon,title,clickListener);
    }

    @Override
    public void showLayout(@DrawableRes int iconId, @StringRes int titleId, View.OnClickListener clickListener) {
        StatusHelper.showLayout(this,iconId,titleId,clickListener);
    }

    @Override
    public void showEmpty() {
        StatusHelper.showEmpty(this);
    }
    public class WebViewHandler extends BrowserView.BrowserViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning to one of these hosts ends the third-party page with a success result
            if (url.startsWith("https://devbusiness.vendor.example")||
                url.startsWith("https://guidecenter.vendor.example")||
                    url.startsWith("http://devbusiness.vendor.example")||
                    url.startsWith("http://guidecenter.vendor.example")||
                    url.startsWith("http://testbusiness.vendor.example")||
                    url.startsWith("https://testbusiness.vendor.example")
            ){
                ThirdWebActivity.this.setResult(RESULT_OK);
                finish();
                return true;
            }


            // Any URL outside the listed prefixes keeps BrowserView's own handling.
            return super.shouldOverrideUrlLoading(webView, url);
        }



        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            progressBar.setVisibility(View.GONE);
            // Hides the progress bar and swaps the loading state for the page content once a load
            // finishes.
            showComplete();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error layout gets a click listener that retries by reloading the current page.
            post(()-> ThirdWebActivity.this.showError(v-> reloadWebView()));
        }
    }

    public class WebChromeHandler extends BrowserView.BrowserChromeClient {

        public WebChromeHandler(BrowserView view) {
            super(view);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // The progress reported by the page drives the bar, which is shown in onPageStarted()
            // and hidden in onPageFinished().
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedIcon(WebView webView, Bitmap bitmap) {
            if (bitmap != null) {
                // The favicon becomes the toolbar's right icon; a click on it runs onRightClick(),
                // which goes back to the starting address.
                ThirdWebActivity.this.setRightIcon(new BitmapDrawable(ThirdWebActivity.this.getResources(), bitmap));
            }

        }

        //设置网页标题
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            if (title!=null){
                // A null title is skipped, so the toolbar keeps the previous title.
                ThirdWebActivity.this.setTitle(title);
            }

        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            return super.onJsAlert(webView, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
            return super.onJsConfirm(webView, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(webView, url, message, defaultValue, result);
        }
    }
}
