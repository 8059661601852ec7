package com.huawei.hms.mlplugin.card.icr.cn.decode;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.mlplugin.card.icr.cn.util.CardLayoutUtils;

/**
 * What the decode thread needs to know about the camera and the screen: the frame size, the card frame
 * on screen and how far frames are turned from the screen.
 */
public class DecodeEnvironment {
    /**
     * Same ratio as the frame the viewfinder draws.
     */
    private static final float CARD_LENGTH_WIDTH_RATIO = 0.63084F;

    public final Context context;
    public final CameraManager cameraManager;
    /**
     * Volatile, so a value set on one thread is seen on others without locking.
     */
    public volatile boolean cardDamaged;

    public DecodeEnvironment(Context context, CameraManager cameraManager) {
        this.context = context;
        this.cameraManager = cameraManager;
    }

    /**
     * The camera's frame size.
     */
    public Point getPreviewSize() {
        return cameraManager.getPreviewSize();
    }

    /**
     * The card frame in screen pixels, as the viewfinder draws it.
     */
    public Rect getFramingRect() {
        // Recomputed on each call from the current screen size, so it follows rotation the same
        // way the viewfinder does.
        return CardLayoutUtils.computeFrameRect(CardLayoutUtils.getScreenSize(context), CARD_LENGTH_WIDTH_RATIO);
    }

    public void setCardDamaged(boolean damaged) {
        this.cardDamaged = damaged;
    }

    /**
     * Degrees that turn a frame the way the preview is turned on the screen, so screen places match frame
     * places.
     */
    public int getRotationDegree() {
        // The camera manager's display orientation. A frame turned by it lines up with the screen.
        return cameraManager.getDisplayOrientation();
    }
}
