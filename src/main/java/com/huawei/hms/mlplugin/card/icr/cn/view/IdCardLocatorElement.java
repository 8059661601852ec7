package com.huawei.hms.mlplugin.card.icr.cn.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.R;

import java.util.HashMap;
import java.util.Map;

/**
 * This element is overlaid on top of the camera preview and is used to draw the id card locator.
 */
public class IdCardLocatorElement extends OverlayElement {

    /**
     * Both sides are decoded up front, so draw only picks one and switching side needs no reload.
     */
    public Map<String, Bitmap> locatorBitmaps;

    /**
     * Constructor.
     *
     * @param context context
     * @param width element width.
     * @param height element height.
     */
    public IdCardLocatorElement(Context context, int width, int height) {
        super(width, height);

        locatorBitmaps = new HashMap<>();
        locatorBitmaps.put("front", BitmapFactory.decodeResource(context.getResources(),
            R.drawable.mlkit_icr_bd_ocr_id_card_locator_front));
        locatorBitmaps.put("back", BitmapFactory.decodeResource(context.getResources(),
            R.drawable.mlkit_icr_bd_ocr_id_card_locator_back));
    }

    public void draw(Canvas canvas, Context context) {
        Bitmap bitmap;
        // The side is read on every draw, so the shown bitmap follows the current capture side.
        if (MLCnIcrCapture.getInstance().isFront()) {
            bitmap = locatorBitmaps.get("front");
        } else {
            bitmap = locatorBitmaps.get("back");
        }
        canvas.save();
        // Draws centered on the origin; the caller translates the canvas to the locator center.
        canvas.translate(-getElementWidth() >> 1, -getElementHeight() >> 1);
        drawBitmap(canvas, bitmap, 0, 0, getElementWidth(), getElementHeight(), 0, 0);
        canvas.restore();
    }
}
