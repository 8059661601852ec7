/*
 * Stores the face box from each detection frame and redraws it as a green outline. The box is held
 * in fractions of the frame and scaled to the view's size in onDraw, mirrored left to right while
 * frontal is set.
 */
package com.megvii.livenesslib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.kas.livenessdetection.DetectionFrame;

/** Draws a box where the detector found the face, mirrored for the front camera. */
public class FaceMask extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();
    private RectF faceRect;
    /**
     * Starts as true, so the box is mirrored until setFrontal(false) is called.
     */
    private boolean frontal = true;

    public FaceMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
    }

    public void setFrontal(boolean frontal) {
        this.frontal = frontal;
    }

    public void setFaceInfo(DetectionFrame frame) {
        // A null frame clears the box, and the next draw shows nothing.
        faceRect = frame == null ? null : frame.getFacePos();
        // postInvalidate, unlike invalidate, may be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (faceRect == null) {
            return;
        }
        // Mirroring swaps the edges: left 0.2 and right 0.5 become 0.5 and 0.8, which on a
        // 1000-pixel-wide view draws from 500 to 800.
        float left = frontal ? 1 - faceRect.right : faceRect.left;
        float right = frontal ? 1 - faceRect.left : faceRect.right;
        drawRect.set(left * getWidth(), faceRect.top * getHeight(), right * getWidth(), faceRect.bottom * getHeight());
        canvas.drawRect(drawRect, paint);
    }
}
