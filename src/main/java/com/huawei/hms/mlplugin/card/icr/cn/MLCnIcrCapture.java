/*
 * Process-wide singleton that runs one card capture at a time and reports the outcome to a
 * caller's CallBack. capture stores the callback, resets state and starts CaptureActivity, and the
 * hasActivity flag blocks a second start until the activity clears it in onDestroy. The activity
 * sets status and result and then calls onCardDectected, which fires exactly one callback method
 * and resets the state. captureImage instead hands a bitmap to StaticImageProcessor with the same
 * callback.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.huawei.hms.ml.common.utils.KeepOriginal;
import com.huawei.hms.ml.common.utils.SmartLog;

@KeepOriginal
public class MLCnIcrCapture {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = -1;
    public static final int CODE_CANCEL = -2;

    public static final String TAG = MLCnIcrCapture.class.getSimpleName();

    public int status;
    /**
     * Stays CODE_FAIL unless setRetCode changes it; it is the code passed to onFailure.
     */
    public int retCode = CODE_FAIL;
    /**
     * Guards capture against starting a second screen; CaptureActivity clears it in onDestroy.
     */
    public boolean hasActivity = false;
    public CallBack callBack;
    public MLCnIcrCaptureConfig setting;
    public MLCnIcrCaptureResult result;

    public MLCnIcrCapture() {
        this.setting = new MLCnIcrCaptureConfig.Factory().create();
    }

    public boolean isFront() {
        return setting.isFront();
    }

    /**
     * InstanceHolder creates the instance when first used, so repeated calls always return the
     * same object.
     */
    public static synchronized MLCnIcrCapture getInstance() {
        return InstanceHolder.get();
    }

    public void setResult(MLCnIcrCaptureResult result) {
        this.result = result;
    }

    public void capture(CallBack callBack, Context context) {
        // While a capture screen is open, a new request is ignored and its callback is never
        // called.
        if (hasActivity) {
            return;
        }
        this.callBack = callBack;
        // Resets the previous session's result and status so a stale value cannot be reported.
        this.result = null;
        this.status = CODE_FAIL;
        SmartLog.i(TAG, "capture isFront " + isFront());

        if (!hasActivity) {
            hasActivity = true;
            final Intent intent = new Intent(context, CaptureActivity.class);
            try {
                // If the activity cannot be launched, the guard is reset and the caller gets
                // onDenied instead of a capture result.
                context.startActivity(intent);
            } catch (Exception e) {
                SmartLog.e(TAG, "Exception : open camera faild.");
                hasActivity = false;
                this.callBack.onDenied();
            }
        }
    }

    public void captureImage(Bitmap bitmap, CallBack callBack) {
        // Both arguments are required; a null throws before any state changes.
        if ((bitmap == null) || callBack == null) {
            throw new IllegalArgumentException("MLGcrCapture::captureImage illegal arguments");
        }

        this.callBack = callBack;

        StaticImageProcessor imageProcessor = new StaticImageProcessor();
        imageProcessor.processImage(bitmap);
    }

    public void onCardDectected() {
        if (callBack != null) {
            // Success passes the result on, cancel calls onCanceled, and failure calls onFailure
            // only if a result with a card bitmap exists, so a failure with no bitmap reaches no
            // callback at all.
            switch (status) {
                case CODE_SUCCESS:
                    callBack.onSuccess(result);
                    break;

                case CODE_FAIL:
                    if ((result != null) && (result.cardBitmap != null)) {
                        callBack.onFailure(retCode, result.cardBitmap);
                    }
                    break;

                case CODE_CANCEL:
                    callBack.onCanceled();
                    break;

                default:
                    break;
            }
            // Clearing the callback means each capture is reported at most once, even if this
            // method is called again.
            callBack = null;
        }
        // Result and status are reset even when no callback is set, so the next session starts
        // from CODE_FAIL with no result.
        result = null;
        setStatus(CODE_FAIL);
    }

    @KeepOriginal
    public interface CallBack {
        void onSuccess(MLCnIcrCaptureResult capturedResult);

        void onCanceled();

        void onDenied();

        void onFailure(int retCode, Bitmap bitmap);
    }

    public static class InstanceHolder {
        /**
         * Created eagerly when the holder class loads, with the default config from the Factory.
         */
        public static MLCnIcrCapture INSTANCE = new MLCnIcrCapture();

        public static MLCnIcrCapture get() {
            return INSTANCE;
        }
    }

    /**
     * set attribute
     *
     * @param status status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * set attribute
     *
     * @param retCode retcode
     */
    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    /**
     * set attribute
     *
     * @param hasActivity hasActivity
     */
    public void setHasActivity(boolean hasActivity) {
        this.hasActivity = hasActivity;
    }

    /**
     * setIcrCaptureConfig
     *
     * @param icrCaptureConfig capture config
     */
    public void setIcrCaptureConfig(MLCnIcrCaptureConfig icrCaptureConfig) {
        setting = icrCaptureConfig;
    }
}
