package com.dorvotro.yuxin.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The app's web view (X5, falling back to the system one), with scripts and storage on. Given a
 * lifecycle owner it pauses, resumes and is destroyed with it.
 */
public class BrowserView extends WebView implements LifecycleEventObserver {

    public BrowserView(Context context) {
        this(context, null);
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        // Scripts must be on for the page and its bridge; DOM storage enables the page's
        // localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Without an owner the view is never paused, resumed or destroyed by this class.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                onResume();
                // Web view timers are process-wide, so pausing and resuming them affects every web
                // view in the app.
                resumeTimers();
                break;
            // The view pauses on stop, not on pause, so it keeps running while the screen is only
            // partly covered.
            case ON_STOP:
                onPause();
                pauseTimers();
                break;
            case ON_DESTROY:
                // Loading stops before destroy; the view cannot be used after this.
                stopLoading();
                destroy();
                break;
            default:
                break;
        }
    }

    public void setBrowserViewClient(BrowserViewClient client) {
        setWebViewClient(client);
    }

    public void setBrowserChromeClient(BrowserChromeClient client) {
        setWebChromeClient(client);
    }

    /** Loads the pages it is asked for in this view. */
    public static class BrowserViewClient extends WebViewClient {
    }

    /** The page's progress, title, icon and script dialogs. */
    public static class BrowserChromeClient extends WebChromeClient {

        public final BrowserView webView;

        public BrowserChromeClient(BrowserView view) {
            webView = view;
        }
    }
}
