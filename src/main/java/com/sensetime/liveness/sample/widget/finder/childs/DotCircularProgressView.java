/*
 * Draws 90 dots evenly spaced on a circle and highlights a run of them as a progress ring that
 * starts at the top and grows clockwise. setProgress starts a 500 ms linear ValueAnimator from the
 * last requested value to the new one. Each animation frame stores the value in mAnimatorProgress
 * and invalidates, and onDraw turns that value into a count of highlighted dots. The highlighted
 * run ends in a larger head dot, with a tail that tapers back to normal size. An optional listener
 * is told when the animation ends.
 */
package com.sensetime.liveness.sample.widget.finder.childs;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

public class DotCircularProgressView extends View {
    public Paint mSelectedPaint = new Paint();
    public Paint mPaint = new Paint();

    public int mColor = 0xff071bd8;
    public int mAlpha = 0x3f;
    public int mSelectedColor = 0xff071bd8;
    public int mSelectedAlpha = 0xff;

    /**
     * Radii are in pixels. Unselected dots and the dots at full progress use mDotRadius, and the
     * head uses mSelectDotRadius. Each tail dot loses mRadiusChangeRate per step back from the
     * head, so with 10, 6 and 0.5 the taper spans 8 dots.
     */
    public int mDotRadius = 6;
    public int mSelectDotRadius = 10;
    public float mRadiusChangeRate = 0.5f;

    public static final int DOT_COUNT = 90;
    public static final int TRANSITION_DOT_COUNT = 5;


    public DotCircularProgressView(Context context) {
        super(context);
        init();
    }

    public DotCircularProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotCircularProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mSelectedPaint.setColor(mSelectedColor);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setAlpha(0xff);
        mSelectedPaint.setAlpha(0xff);

        // Progress is expected in 0..100. For example, 50 gives (int)(0.5 * 90) = 45 highlighted
        // dots, while a progress of 1 gives (int)0.9 = 0, so no dot is highlighted.
        int selectDotCount = (int) ((mAnimatorProgress / 100.0) * DOT_COUNT);
        // Subtracting the head's diameter keeps the largest dot inside the view; a 200 px square
        // view gives a ring radius of (200 - 20) / 2 = 90.
        int radius = (Math.min(getWidth(), getHeight()) - mSelectDotRadius * 2) / 2;
        Point point = new Point(getWidth() / 2, getHeight() / 2);

        for (int i = 0; i < DOT_COUNT; i++) {
            // 360 / DOT_COUNT is integer division giving 4 degrees per dot, and the -90 moves dot
            // 0 to the top. Because screen y grows downward, a larger i moves clockwise, so dot 45
            // sits at 90 degrees, straight below the center.
            int x = (int) (point.x + radius * Math.cos(((i * (360 / DOT_COUNT)) - 90) * Math.PI / 180));
            int y = (int) (point.y + radius * Math.sin(((i * (360 / DOT_COUNT)) - 90) * Math.PI / 180));
            if (selectDotCount != 0) {
                // At full progress every index is below DOT_COUNT, so all dots are drawn selected
                // at the normal size, with no head.
                if (selectDotCount == DOT_COUNT) {
                    if (i <= selectDotCount) {
                        mSelectedPaint.setAlpha(mSelectedAlpha);
                        canvas.drawCircle(x, y, mDotRadius, mSelectedPaint);
                    } else {
                        mPaint.setAlpha(mAlpha);
                        canvas.drawCircle(x, y, mDotRadius, mPaint);
                    }
                } else {
                    if (i < selectDotCount) {
                        // dots behind the head shrink gradually down to the normal dot size
                        float dotRadius = mSelectDotRadius - (selectDotCount - i) * mRadiusChangeRate;
                        // With the head at 45, dot 44 gets 9.5, dot 40 gets 7.5 and dot 37 reaches
                        // 6. Earlier dots are clamped here to mDotRadius.
                        dotRadius = dotRadius > mDotRadius ? dotRadius : mDotRadius;
                        mSelectedPaint.setAlpha(mSelectedAlpha);
                        canvas.drawCircle(x, y, dotRadius, mSelectedPaint);
                    } else if (i == selectDotCount) {
                        // The index equal to the count is the head, one past the last tail dot,
                        // and it is drawn at the larger radius.
                        mSelectedPaint.setAlpha(mSelectedAlpha);
                        canvas.drawCircle(x, y, mSelectDotRadius, mSelectedPaint);
                    } else {
                        mPaint.setAlpha(mAlpha);
                        canvas.drawCircle(x, y, mDotRadius, mPaint);
                    }
                }

            } else {
                // Progress 0 draws every dot unselected at the translucent mAlpha.
                mPaint.setAlpha(mAlpha);
                canvas.drawCircle(x, y, mDotRadius, mPaint);
            }


        }
    }

    /**
     * Each instance has its own animation, and a new setProgress cancels the one in flight.
     */
    public ValueAnimator animator = null;

    public final int DURATION = 500;
    public int mCurrentProgress = 0;
    /**
     * mCurrentProgress is the last requested target; mAnimatorProgress is the value onDraw shows
     * as the animator moves toward that target.
     */
    public int mAnimatorProgress = 0;

    public TimeInterpolator timeInterpolator = new LinearInterpolator();


    public void setProgress(int progress) {
        setProgress(progress, null);
    }

    public void setProgress(int progress, OnProgressAnimatorListener progressAnimatorListener) {
        startAnimator(progress, progressAnimatorListener);
    }


    private void startAnimator(int progress, OnProgressAnimatorListener progressAnimatorListener) {
        // Cancelling also ends the old animator, so the listener from a superseded call still
        // receives onAnimatorEnd.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(mCurrentProgress, progress).setDuration(DURATION);
        // The target is recorded before the animation runs, so the next call starts from this
        // value even if the current animation has not reached it.
        mCurrentProgress = progress;
        animator.setInterpolator(timeInterpolator);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (progressAnimatorListener != null) {
                    progressAnimatorListener.onAnimatorEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values, so this cast unboxes the current frame's
                // progress; invalidate then schedules onDraw to show it.
                mAnimatorProgress = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();

    }

    /**
     * Callback for the end of one setProgress animation, invoked from the animator's end listener.
     */
    public interface OnProgressAnimatorListener {
        void onAnimatorEnd();
    }
}
