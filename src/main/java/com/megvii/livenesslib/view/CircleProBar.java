/*
 * Draws a ring that fills clockwise from the top as progress goes from 0 to 100. animateProgress
 * runs a ValueAnimator from the current value to the target and redraws on each step; onDraw turns
 * the value into the arc's sweep.
 */
package com.megvii.livenesslib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise with the face check's progress (0 to 100). */
public class CircleProBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private ValueAnimator animator;

    public CircleProBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.parseColor("#1E90FF"));
    }

    /** Moves the ring from where it is to this progress over the given milliseconds. */
    public void animateProgress(int target, long duration) {
        if (animator != null) {
            // Cancelling the running animation keeps two animators from writing progress at once;
            // the new one starts from the value already reached, so the ring does not jump.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke width keeps the whole stroke inside the view: with a stroke of 8, the
        // oval is inset by 4 pixels on each side.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Starting at -90 degrees puts the start at twelve o'clock; a progress of 25 sweeps 90
        // degrees, a quarter ring ending at three o'clock.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, paint);
    }
}
