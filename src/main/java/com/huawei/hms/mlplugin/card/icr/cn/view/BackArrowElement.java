package com.huawei.hms.mlplugin.card.icr.cn.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.huawei.hms.mlplugin.card.icr.cn.R;

/**
 * This element is overlaid on top of the camera preview and is used to draw the back arrow button.
 */
public class BackArrowElement extends OverlayElement {

    /**
     * Decoded once in the constructor and scaled to the element size on each draw.
     */
    public Bitmap arrowBitmap;

    /**
     * Constructor
     *
     * @param context application context
     * @param width element width
     * @param height element height
     */
    public BackArrowElement(Context context, int width, int height) {
        super(width, height);
        arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mlkit_icr_back_arrow);
    }

    public void draw(Canvas canvas, Context context) {
        canvas.save();
        // Shift by half the size so the bitmap is centered on the canvas origin set by the caller.
        canvas.translate(-getElementWidth() >> 1, -getElementHeight() >> 1);
        drawBitmap(canvas, arrowBitmap, 0, 0, getElementWidth(), getElementHeight(), 0, 0);
        canvas.restore();
    }
}
