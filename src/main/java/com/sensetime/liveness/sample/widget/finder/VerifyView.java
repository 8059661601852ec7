package com.sensetime.liveness.sample.widget.finder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * Spinner of two gradient arcs that rotates by redrawing itself continuously.
 */
public class VerifyView extends View {

    public RectF mCircleRect;
    public Paint mSweepGradientPaint;
    public SweepGradient mSweepGradient;
    public int PAINT_STROKE_WIDTH = 20;
    public int SPEED = 20;
    public int mSpeed = 20;

    public VerifyView(Context context) {
        super(context);
        init();
    }

    public VerifyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerifyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){
        mCircleRect = new RectF();
        mSweepGradientPaint = new Paint();
        mSweepGradientPaint.setStyle(Paint.Style.STROKE);
        mSweepGradientPaint.setAntiAlias(true);
        mSweepGradientPaint.setStrokeCap(Paint.Cap.ROUND);
        mSweepGradientPaint.setStrokeWidth(PAINT_STROKE_WIDTH);

    }

    /**
     * Centre is derived from the smaller dimension less the padding, and the result is cached
     * after the first call.
     */
    private SweepGradient getSweepGradient(){
        if(mSweepGradient == null){
            mSweepGradient = new SweepGradient((Math.min(getWidth(), getHeight()) - getPaddingLeft() - getPaddingRight())/2, (Math.min(getWidth(), getHeight()) - getPaddingTop() - getPaddingBottom()) / 2,
                    new int[]{0, Color.parseColor("#FF071BD8")}, new float[]{0f, 0.1f});
        }
        return mSweepGradient;

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The circle is inset by twice the stroke width, so the 20 px round-capped stroke is not
        // clipped.
        int circleNormalRect = Math.min(getWidth() - getPaddingLeft() - getPaddingRight() - PAINT_STROKE_WIDTH * 2, getHeight() - getPaddingTop() - getPaddingBottom() - PAINT_STROKE_WIDTH * 2);

        int circleNormalRectLeft = (getWidth() - circleNormalRect) / 2;
        int circleNormalRectTop = (getHeight() - circleNormalRect) / 2;

        mCircleRect.set(circleNormalRectLeft, circleNormalRectTop, circleNormalRectLeft + circleNormalRect, circleNormalRectTop + circleNormalRect);
        canvas.save();
        // Advances the rotation 20 degrees per frame, wrapping at 360.
        mSpeed = (mSpeed + SPEED) % 360;

        canvas.rotate(mSpeed, mCircleRect.centerX(), mCircleRect.centerY());

        // Gradient positions are fractions of a full turn: 0.0278 to 0.2778 spans 10 to 100
        // degrees, matching this arc.
        mSweepGradientPaint.setShader(new SweepGradient(mCircleRect.centerX(), mCircleRect.centerY(),
                new int[]{0, Color.parseColor("#FF071BD8")}, new float[]{0.027777778f, 0.2777778f}));
        canvas.drawArc(mCircleRect, 10, 100, false, mSweepGradientPaint);

        // 0.5278 to 0.7778 spans 190 to 280 degrees, the fade of the longer 280-degree arc.
        mSweepGradientPaint.setShader(new SweepGradient(mCircleRect.centerX(), mCircleRect.centerY(),
                new int[]{0, Color.parseColor("#FF071BD8")}, new float[]{0.5277778f, 0.7777778f}));
        canvas.drawArc(mCircleRect, 10, 280, false, mSweepGradientPaint);

        canvas.restore();

        // Keep redrawing to animate the rotation
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, SPEED * 20000 / 3600);
    }

    /**
     * Set the progress path color
     *
     * @param color the ARGB value of foreground path
     */
    public void setMaskPathColor(@ColorInt int color) {
       mSweepGradientPaint.setColor(color);
       invalidate();
    }
}
