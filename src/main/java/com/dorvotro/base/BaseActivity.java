package com.dorvotro.base;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base screen: sets the layout from getLayoutId, then runs initView and initData.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public Context context;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before checkLauncher, so the hook and the subclass setup can already use
        // context.
        context = this;
        checkLauncher();
        initLayout();
        initView();
        initData();
    }

    /** Hook for the launcher screen, which ends itself when started again from the home screen. */
    public void checkLauncher() {
    }

    public void initLayout() {
        // A layout id of 0 or less leaves setContentView uncalled; initView then runs with no
        // layout set.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
    }

    public ViewGroup getContentView() {
        return findViewById(Window.ID_ANDROID_CONTENT);
    }

    public Context getContext() {
        return this;
    }

    /** The string extra of the starting intent. */
    public String getString(String name) {
        return getIntent().getStringExtra(name);
    }

    public void post(Runnable runnable) {
        getWindow().getDecorView().post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        getWindow().getDecorView().postDelayed(runnable, delayMillis);
    }
}
