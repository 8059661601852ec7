/*
 * Keeps one shared capture state: the config, the caller's callback and whether a capture screen
 * is open. captureFrame stores the callback and starts CaptureActivity unless a screen is already
 * open. The activity later hands the callback out once through take, and it clears hasActivity
 * when it is destroyed.
 */
package com.huawei.hms.mlplugin.card.bcr;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.ml.common.utils.KeepOriginal;
import com.huawei.hms.ml.common.utils.SmartLog;

/**
 * Opens the capture screen for one callback; one screen at a time.
 */
@KeepOriginal
public class MLBcrCapture {
    public static final String TAG = "MLBcrCapture";
    private static final MLBcrCapture INSTANCE = new MLBcrCapture();

    public MLBcrCaptureConfig config = new MLBcrCaptureConfig.Factory().create();
    public Callback callback;
    public boolean hasActivity;

    public static MLBcrCapture getInstance() {
        return INSTANCE;
    }

    public void setConfig(MLBcrCaptureConfig config) {
        this.config = config;
    }

    @KeepOriginal
    public void captureFrame(Context context, Callback callback) {
        // A call made while a screen is open is ignored, and its callback is never invoked.
        if (hasActivity) {
            return;
        }
        hasActivity = true;
        this.callback = callback;
        try {
            context.startActivity(new Intent(context, CaptureActivity.class));
        } catch (RuntimeException e) {
            SmartLog.e(TAG, "capture screen cannot be opened", e);
            hasActivity = false;
            this.callback = null;
            callback.onDenied();
        }
    }

    /**
     * The callback of the running capture, handed out once.
     */
    Callback take() {
        // Clearing on take means the first result path to ask gets the callback, and every later
        // ask gets null.
        Callback taken = callback;
        callback = null;
        return taken;
    }

    @KeepOriginal
    public interface Callback {
        void onSuccess(MLBcrCaptureResult result);

        void onSnSuccess(MLSnCaptureResult result);

        void onCanceled();

        void onFailure(int retCode);

        void onDenied();
    }
}
