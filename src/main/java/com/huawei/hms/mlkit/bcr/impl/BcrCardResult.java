/*
 * Holds a recognized card's front and back bitmaps and its text lines.
 */
package com.huawei.hms.mlkit.bcr.impl;

import android.graphics.Bitmap;

public class BcrCardResult {
    public Bitmap backImage;

    public Bitmap frontImage;

    public String[] texts;

    /**
     * Stores a shallow copy so later edits to the caller's array do not reach this result. Null
     * stays null. Bitmaps, by contrast, are kept by reference.
     */
    public void setTexts(String[] texts) {
        if (texts == null) {
            this.texts = null;
        } else {
            this.texts = texts.clone();
        }
    }

    public Bitmap getFrontImage() {
        return this.frontImage;
    }

    public String[] getTexts() {
        return (texts == null) ? null : texts.clone();
    }

    public Bitmap getBackImage() {
        return this.backImage;
    }

    public void setFrontImage(Bitmap frontImage) {
        this.frontImage = frontImage;
    }

    public void setBackImage(Bitmap backImage) {
        this.backImage = backImage;
    }
}
