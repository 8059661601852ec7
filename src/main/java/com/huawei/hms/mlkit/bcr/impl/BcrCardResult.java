package com.huawei.hms.mlkit.bcr.impl;

import android.graphics.Bitmap;

public class BcrCardResult {
    public Bitmap backImage;

    public Bitmap frontImage;

    public String[] texts;

    /**
     * Stores a copy, so later changes to the caller's array do not reach this result; null stays
     * null.
     */
    public void setTexts(String[] paramArrayOfString) {
        String[] arrayOfString;
        if (paramArrayOfString == null) {
            arrayOfString = null;
        } else {
            arrayOfString = (String[])paramArrayOfString.clone();
        }
        this.texts = arrayOfString;
    }

    public Bitmap getFrontImage() {
        return this.frontImage;
    }

    /**
     * Returns a fresh copy each call, so callers cannot change the stored texts through the
     * returned array.
     */
    public String[] getTexts() {
        String[] arrayOfString = this.texts;
        return (arrayOfString == null) ? null : (String[])arrayOfString.clone();
    }

    public Bitmap getBackImage() {
        return this.backImage;
    }

    public void setFrontImage(Bitmap paramBitmap) {
        this.frontImage = paramBitmap;
    }

    public void setBackImage(Bitmap paramBitmap) {
        this.backImage = paramBitmap;
    }
}
