package com.huawei.hms.mlkit.icr.impl;

import android.graphics.Bitmap;

/**
 * The engine's texts (the last one its return code) and the image it read; empty when nothing was read.
 */
public class IcrResult {
    /**
     * The fields are public and set directly. The no-argument constructor leaves both null.
     */
    public String[] texts;
    public Bitmap bitmap;

    public IcrResult() {
    }

    public IcrResult(String[] texts, Bitmap bitmap) {
        this.texts = texts;
        this.bitmap = bitmap;
    }
}
