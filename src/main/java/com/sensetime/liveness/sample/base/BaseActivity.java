/*
 * Gives activities one shared progress dialog and keeps the screen awake while they are in the
 * foreground. Both showProgress forms and dismissProgress work on the single
 * mProgressDialogFragment field from the UI thread, so each new dialog replaces the tracked one
 * and dismissProgress closes whichever is current. The keep-screen-on flag is added in onResume
 * and cleared in onPause.
 */
package com.sensetime.liveness.sample.base;

import android.view.WindowManager;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.sensetime.liveness.sample.widget.dialog.ProgressDialogFragment;

public class BaseActivity extends FragmentActivity {

    public ProgressDialogFragment mProgressDialogFragment;

    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing to dismiss if showProgress was never called, since the field starts as null.
                if (mProgressDialogFragment != null) {
                    mProgressDialogFragment.dismiss();
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause so the screen can turn off normally once the activity leaves the
        // foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog still attached is dismissed before the field is overwritten, otherwise
                // it would stay on screen with no reference left to close it.
                if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismiss();
                }
                mProgressDialogFragment = ProgressDialogFragment.newInstance();
                mProgressDialogFragment.show(getSupportFragmentManager(), "ProgressDialog");

            }
        });
    }

    /**
     * The string is resolved on the calling thread, then shown through the String overload.
     */
    public void showProgress(@StringRes int message) {
        showProgress(getString(message));
    }

    /**
     * Runs on the UI thread so it may be called from worker threads.
     */
    public void showProgress(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismiss();
                }
                mProgressDialogFragment = ProgressDialogFragment.newInstance(message);
                mProgressDialogFragment.show(getSupportFragmentManager(), "ProgressDialog");
            }
        });
    }
}
