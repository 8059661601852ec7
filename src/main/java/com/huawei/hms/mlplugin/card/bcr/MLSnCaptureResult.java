package com.huawei.hms.mlplugin.card.bcr;

import android.graphics.Bitmap;

import com.huawei.hms.ml.common.utils.KeepOriginal;

/**
 * This class is used to obtain the SN code recognition result.
 */
public final class MLSnCaptureResult {
    /**
     * Zero is the initial error code; only a call to setErrorCode changes it.
     */
    public int errorCode = 0;

    /**
     * Stays null until setNumber is called, for example when the result only reports an error.
     */
    public String number;

    /**
     * Stays null until setNumberBitmap is called; the getter returns the stored reference itself.
     */
    public Bitmap numberBitmap;

    public MLSnCaptureResult() {
    }

    /**
     * Obtains the error code of card recognition results.
     * {@link #setErrorCode(int errorCode)}
     *
     * @return int errorCode
     */

    @KeepOriginal
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Obtains the SN code in recognition result.
     * {@link #setNumber(String number)}
     *
     * @return String number,
     */

    @KeepOriginal
    public String getNumber() {
        return number;
    }

    /**
     * Obtains bitmap of number area.
     * {@link #setNumberBitmap(Bitmap numberBitmap)}
     *
     * @return Bitmap numberBitmap
     */

    @KeepOriginal
    public Bitmap getNumberBitmap() {
        return numberBitmap;
    }

    /**
     * Sets the error code of the recognition result.
     * {@link #getErrorCode()}
     *
     * @param errorCode error code for failure of recognition.
     */

    @KeepOriginal
    public void setErrorCode(int errorCode) {
        // The value is stored as given, with no range check.
        this.errorCode = errorCode;
    }

    /**
     * set SN Code.
     * {@link #getNumber()}
     *
     * @param number sn code.
     */

    @KeepOriginal
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * set SN Code bitmap.
     * {@link #getNumberBitmap()}
     *
     * @param numberBitmap bitmap of SN code.
     */

    @KeepOriginal
    public void setNumberBitmap(Bitmap numberBitmap) {
        this.numberBitmap = numberBitmap;
    }
}
