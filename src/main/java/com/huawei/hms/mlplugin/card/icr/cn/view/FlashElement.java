package com.huawei.hms.mlplugin.card.icr.cn.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.mlplugin.card.icr.cn.R;

import java.util.HashMap;
import java.util.Map;

/**
 * This element is overlaid on top of the camera preview and is used to draw the flash button.
 */
public class FlashElement extends OverlayElement {

    /**
     * Keys "flashOn" and "flash" hold the icons for torch on and for any other status.
     */
    public Map<String, Bitmap> flashBitmaps;

    public CameraManager cameraManager;

    /**
     * Constructor
     *
     * @param context application context
     * @param camera {@link CameraManager} instance
     * @param width element width
     * @param height element height
     */
    public FlashElement(Context context, CameraManager camera, int width, int height) {
        super(width, height);
        flashBitmaps = new HashMap<>();
        cameraManager = camera;
        flashBitmaps.put("flashOn", BitmapFactory.decodeResource(context.getResources(), R.drawable.mlkit_icr_flashon));
        flashBitmaps.put("flash", BitmapFactory.decodeResource(context.getResources(), R.drawable.mlkit_icr_flash));
    }

    @Override
    public void draw(Canvas canvas, Context context) {
        // With no camera manager the button is not drawn, though its touch rect is still
        // registered by the view.
        if (cameraManager == null) {
            return;
        }
        Bitmap bitmap;
        // Any status other than "torch", including null, shows the off icon.
        if ("torch".equals(cameraManager.getTorchStatus())) {
            bitmap = flashBitmaps.get("flashOn");
        } else {
            bitmap = flashBitmaps.get("flash");
        }
        canvas.save();
        // Centers the bitmap on the origin, matching the caller's translate to the button center.
        canvas.translate(-getElementWidth() >> 1, -getElementHeight() >> 1);
        drawBitmap(canvas, bitmap, 0, 0, getElementWidth(), getElementHeight(), 0, 0);
        canvas.restore();
    }
}
