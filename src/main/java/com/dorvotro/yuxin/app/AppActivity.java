/*
 * Base activity that passes title-bar and toast calls on to UiHelper and MessageHelper, builds its
 * TitleBar and ImmersionBar lazily on first use, and adds slide animations when it starts or
 * finishes an activity. It also acts as the HTTP listener: onHttpStart and onHttpEnd drive a
 * counted loading dialog through showLoading and hideLoading, which share loadingCount and
 * loadingDialog. Failures are reported as toasts, and so are successful results that are
 * ApiException instances.
 */
package com.dorvotro.yuxin.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;
import com.hjq.http.listener.HttpListener;
import com.dorvotro.base.BaseActivity;
import com.dorvotro.yuxin.R;

import app.core.base.WaitDialog;
import app.core.main.action.MessageHelper;
import app.core.main.action.PageView;
import app.core.main.action.ToastAction;
import app.core.main.action.UiHelper;
import app.core.main.ui.dialog.WaitDialogs;
import app.core.main.support.http.ApiException;

import okhttp3.Call;

public abstract class AppActivity extends BaseActivity implements PageView, ToastAction, HttpListener<Object> {

    /**
     * Filled in by getTitleBar on its first call, and stays null when obtainTitleBar finds no bar.
     */
    @Nullable
    public TitleBar titleBar;

    @Override
    public void onHttpFail(Exception e) {
        toast(e.getMessage());
    }

    @Override
    public TitleBar obtainTitleBar(ViewGroup parent) {
        return UiHelper.obtainTitleBar(this, parent);
    }

    @Override
    public void onHttpSuccess(Object arg) {
        // Only ApiException results produce a toast here; any other result is ignored.
        if (arg instanceof ApiException) {
            toast(((ApiException) arg).getResultMessage());
        }
    }

    @Override
    public void toast(@StringRes int resId) {
        MessageHelper.toast(this, resId);
    }

    @Override
    public void setLeftIcon(Drawable drawable) {
        UiHelper.setLeftIcon(this, drawable);
    }

    @Override
    public void onTitleClick(View view) {
        UiHelper.onTitleClick(this, view);
    }

    @Override
    public void setLeftTitle(CharSequence arg) {
        UiHelper.setLeftTitle(this, arg);
    }

    @Override
    public void setRightIcon(Drawable drawable) {
        UiHelper.setRightIcon(this, drawable);
    }

    @Override
    public void toast(CharSequence arg) {
        MessageHelper.toast(this, arg);
    }

    @Override
    public void toast(Object arg) {
        MessageHelper.toast(this, arg);
    }

    @Override
    public void setLineVisible(boolean visible) {
        UiHelper.setLineVisible(this, visible);
    }

    @Override
    public void setRightTitle(int resId) {
        UiHelper.setRightTitle(this, resId);
    }

    @Override
    public void setRightTitle(CharSequence arg) {
        UiHelper.setRightTitle(this, arg);
    }

    @Override
    public void setRightIcon(int resId) {
        UiHelper.setRightIcon(this, resId);
    }

    @Nullable
    @Override
    public Drawable getLeftIcon() {
        return UiHelper.getLeftIcon(this);
    }

    /**
     * Defaults to true and is passed to statusBarDarkFont in createImmersionBar; a subclass
     * returns false to get light status bar text.
     */
    public boolean isImmersionEnabled() {
        return true;
    }

    /**
     * Defaults to true; when it returns false, initLayout skips immersion-bar setup entirely.
     */
    public boolean isTitleBarEnabled() {
        return true;
    }

    @Override
    public void setLeftIcon(int resId) {
        UiHelper.setLeftIcon(this, resId);
    }

    @Override
    public void finish() {
        // The animation is set after super.finish so that it replaces the default closing
        // transition.
        super.finish();
        // Modify transition animation
        overridePendingTransition(R.anim.left_in_activity, R.anim.left_out_activity);
    }

    @Override
    public CharSequence getLeftTitle() {
        return UiHelper.getLeftTitle(this);
    }

    @Override
    public void setLeftTitle(int resId) {
        UiHelper.setLeftTitle(this, resId);
    }

    @Override
    public CharSequence getRightTitle() {
        return UiHelper.getRightTitle(this);
    }

    @Nullable
    @Override
    public Drawable getRightIcon() {
        return UiHelper.getRightIcon(this);
    }

    @Nullable
    @Override
    public TitleBar getTitleBar() {
        if (titleBar == null) {
            // obtainTitleBar searches the content view and a found bar is cached; a null result is
            // not cached, so the next call searches again.
            titleBar = obtainTitleBar(getContentView());
        }
        return titleBar;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses a still-visible dialog and drops the reference; a loading task posted earlier
        // then finds isDestroyed true and does nothing.
        if (isLoadingShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public void onLeftClick(View button) {
        // The title bar's left button behaves like the system back action.
        onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRightClick(View button) {
        UiHelper.onRightClick(this, button);
    }

    @Override
    public void initLayout() {
        super.initLayout();

        // Sets up the title bar: this activity as its listener, the divider hidden, 55 px title
        // text and the back icon.
        if (getTitleBar() != null) {
            getTitleBar().setOnTitleBarListener(this);

            getTitleBar().setLineVisible(false);
            getTitleBar().setTitleSize(TypedValue.COMPLEX_UNIT_PX, 55.0F);
            getTitleBar().setLeftIcon(R.mipmap.nav_back);
        }
        // The immersion bar is initialized only when isTitleBarEnabled is true; setTitleBar then
        // offsets the title bar so it is not drawn under the status bar.
        if (isTitleBarEnabled()) {
            getImmersionBar().init();
            if (getTitleBar() != null) {
                ImmersionBar.setTitleBar(this, new View[]{getTitleBar()});
            }
        }
    }

    /**
     * Creates the status bar settings
     */
    @NonNull
    public ImmersionBar createImmersionBar() {
        return ImmersionBar.with(this)
                .statusBarDarkFont(isImmersionEnabled())
                .navigationBarColor(android.R.color.white)
                .autoDarkModeEnable(true, 0.2f);
    }

    @Override
    public void setTitle(@StringRes int resId) {
        // Resolves the string and goes through the CharSequence overload, so both overloads also
        // update the title bar.
        setTitle(getString(resId));
    }

    @Override
    public void setTitle(CharSequence arg) {
        super.setTitle(arg);
        if (getTitleBar() != null) {
            getTitleBar().setTitle(arg);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity also ends up in this method, so plain starts get the same
        // slide-in animation.
        super.startActivityForResult(intent, requestCode, options);
        // Modify transition animation
        overridePendingTransition(R.anim.right_in_activity, R.anim.right_out_activity);
    }

    public ImmersionBar immersionBar;

    /**
     * Returns the status bar settings, created on first use
     */
    @NonNull
    public ImmersionBar getImmersionBar() {
        if (immersionBar == null) {
            immersionBar = createImmersionBar();
        }
        return immersionBar;
    }

    public WaitDialog loadingDialog;
    public int loadingCount;

    /**
     * Never lets the count drop below zero, and dismisses the dialog only when the last
     * outstanding call ends and the activity is not finishing. Example: two overlapping requests
     * raise the count to 2; the first end leaves 1 and the dialog stays, the second leaves 0 and
     * closes it.
     */
    public void hideLoading() {
        if (loadingCount > 0) {
            loadingCount--;
        }
        if (loadingCount == 0 && loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * The dialog appears only if the count is still positive 300 ms later, so a call that ends
     * sooner shows nothing. Example: a start at 0 ms and an end at 200 ms leave a count of 0 when
     * the check runs at 300 ms. The dialog is built once, cannot be cancelled, and is reused.
     */
    public void showLoading() {
        loadingCount++;

        postDelayed(() -> {
            if (loadingCount > 0 && !isFinishing() && !isDestroyed()) {
                if (loadingDialog == null) {
                    loadingDialog = new WaitDialogs.Builder(this).setCancelable(false).create();
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        }, 300L);
    }

    /**
     * Each onHttpStart must be matched by one onHttpEnd, or the count stays above zero and the
     * dialog never closes.
     */
    @Override
    public void onHttpStart(Call call) {
        showLoading();
    }


    @Override
    public void onHttpEnd(Call call) {
        hideLoading();
    }
}
