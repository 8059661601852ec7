package com.huawei.hms.mlplugin.card.bcr;

import android.graphics.Bitmap;

import com.huawei.hms.ml.common.utils.KeepOriginal;

/**
 * A bank card read by the capture: its number and expiry, or the error code of a failed capture.
 */
@KeepOriginal
public class MLBcrCaptureResult {
    /**
     * 0 means success. DecodeThread and the screen treat any other value as failure.
     */
    public int errorCode;
    public String number;
    public String expire;
    public Bitmap originalBitmap;

    @KeepOriginal
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
