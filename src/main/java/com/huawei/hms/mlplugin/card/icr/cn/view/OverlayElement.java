package com.huawei.hms.mlplugin.card.icr.cn.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.huawei.hms.mlplugin.card.bcr.view.BitmapPainter;

/**
 * An image drawn over the camera preview; the painting is BitmapPainter's under the names this package uses.
 */
public abstract class OverlayElement extends BitmapPainter {

    public OverlayElement(int width, int height) {
        super(width, height);
    }

    /**
     * These are BitmapPainter's getters under this package's names.
     */
    public int getElementWidth() {
        return getWidth();
    }

    public int getElementHeight() {
        return getHeight();
    }

    public void drawBitmap(Canvas canvas, Bitmap bitmap, int left, int top, int width, int height, int regionLeft,
            int regionTop) {
        // Forwards all arguments unchanged to drawBitmapRegion.
        drawBitmapRegion(canvas, bitmap, left, top, width, height, regionLeft, regionTop);
    }

    /**
     * Each element paints itself and gets a context for resources and sizes.
     */
    public abstract void draw(Canvas canvas, Context context);
}
