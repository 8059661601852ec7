/*
 * Draws two opposite arcs on a circle, each fading from transparent to blue along its length, and
 * turns them a fixed step on every draw so they spin. onDraw fits the circle to the current size,
 * advances the rotation, and draws both arcs under that rotation. It then posts mRedraw on the
 * view's handler so the next frame follows after a delay, which keeps the animation going while
 * the view is drawn.
 */
package com.sensetime.liveness.sample.widget.finder.childs;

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

public class VerifyView extends View {
    public RectF mCircleRect;
    public Paint mSweepGradientPaint;
    public SweepGradient mSweepGradient;

    public int PAINT_STROKE_WIDTH = 20;


    public VerifyView(Context context) {
        super(context);
        init();
    }

    private SweepGradient getSweepGradient() {
        if (mSweepGradient == null) {
            int radius = (Math.min(getWidth(), getHeight()) - getPaddingLeft() - getPaddingRight()) / 2;
            mSweepGradient = new SweepGradient(radius, (Math.min(getWidth(), getHeight())  - getPaddingTop() - getPaddingBottom()) / 2, new int[]{0, Color.parseColor("#FF071BD8")}, new float[]{0f, 0.1f});
        }
        return mSweepGradient;
    }

    public VerifyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerifyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mCircleRect = new RectF();
        mSweepGradientPaint = new Paint();
        mSweepGradientPaint.setStyle(Paint.Style.STROKE);
        mSweepGradientPaint.setAntiAlias(true);
        mSweepGradientPaint.setStrokeCap(Paint.Cap.ROUND);
        mSweepGradientPaint.setStrokeWidth(PAINT_STROKE_WIDTH);
    }

    public int SPEED = 20;
    /**
     * Because this starts at SPEED, the first draw already rotates by 2 × SPEED, which is 40
     * degrees.
     */
    public int mRotation = SPEED;
    public Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by the 20 px stroke on each side keeps the thick stroke inside the view; the
        // square is centered in the full view.
        int sideLength = Math.min(getWidth() - getPaddingLeft() - getPaddingRight() - PAINT_STROKE_WIDTH * 2, getHeight() - getPaddingTop() - getPaddingBottom() - PAINT_STROKE_WIDTH * 2);
        mCircleRect.set((getWidth() - sideLength) / 2, (getHeight() - sideLength) / 2, (getWidth() - sideLength) / 2 + sideLength, sideLength + (getHeight() - sideLength) / 2);
        canvas.save();
        // mRotation is the current rotation in degrees, advancing SPEED degrees per frame and
        // wrapping at 360.
        mRotation = (mRotation + SPEED) % 360;
        canvas.rotate(mRotation, mCircleRect.centerX(), mCircleRect.centerY());
        // Gradient stops are fractions of a full turn, so 0.027777778 and 0.2777778 are 10 and 100
        // degrees. The arc from 10 to 110 degrees therefore fades in from transparent over 90
        // degrees and is solid blue for its last 10. The shader is applied under the canvas
        // rotation, so the fade turns with the arc.
        mSweepGradientPaint.setShader(new SweepGradient(mCircleRect.centerX(), mCircleRect.centerY(), new int[]{0, Color.parseColor("#FF071BD8")}, new float[]{0.027777778f, 0.2777778f}));
        canvas.drawArc(mCircleRect, 10f, 100f, false, mSweepGradientPaint);
        // The second arc repeats this half a turn later, with stops at 190 and 280 degrees for the
        // arc from 190 to 290.
        mSweepGradientPaint.setShader(new SweepGradient(mCircleRect.centerX(), mCircleRect.centerY(), new int[]{0, Color.parseColor("#FF071BD8")}, new float[]{0.5277778f, 0.7777778f}));
        canvas.drawArc(mCircleRect, 190f, 100f, false, mSweepGradientPaint);
        canvas.restore();
        // keep the arcs spinning by redrawing after a short delay; a draw from any other
        // invalidation replaces the pending redraw instead of starting a second chain
        getHandler().removeCallbacks(mRedraw);
        // The delay is 20000 * SPEED / 3600 ms, which is 111 ms for SPEED 20 after integer
        // division. Since each frame turns SPEED degrees, a full turn takes about 2000 ms whatever
        // SPEED is.
        getHandler().postDelayed(mRedraw, 20000 * SPEED / 3600);
    }

    /**
     * This sets the color on the paint and redraws, but the arcs' gradient comes from the shader
     * that each draw sets on this same paint.
     */
    public void setMaskPathColor(@ColorInt int color) {
        mSweepGradientPaint.setColor(color);
        invalidate();
    }
}
