package com.sensetime.liveness.sample.widget.finder;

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

/**
 * Ring of 90 dots, one every 4 degrees, that animates toward a progress value from 0 to 100.
 */
public class DotCircularProgressView extends View {

    public static final int DOT_COUNT = 90;

    public final int DURATION = 500;

    public static final int TRANSITION_DOT_COUNT = 5;

    public int mDotRadius;
    public int mSelectDotRadius;
    public Paint mSelectedPaint = new Paint();
    public Paint mPaint = new Paint();
    public int mColor = 0xFF071BD8;
    public int mAlpha = 0x3F;
    public int mSelectedColor = 0xFF071BD8;
    public int mSelectedAlpha = 0xFF;
    public float mRadiusChangeRate = 0.5f;
    public int mCurrentProgress = 0;
    public int mAnimatorProgress = 0;


    /**
     * Static, so every instance shares one animator, and starting one view cancels another view's
     * run.
     */
    public static ValueAnimator animator;

    public TimeInterpolator timeInterpolator = new LinearInterpolator();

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
        mDotRadius = 6;
        mSelectDotRadius = 10;
        mSelectedPaint.setColor(mSelectedColor);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private void startAnimator(int progress, final OnProgressAnimatorListener progressAnimatorListener) {
        // A cancelled run fires onAnimationEnd, so the previous caller's listener is still
        // notified.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        animator = ValueAnimator.ofInt(mCurrentProgress, progress);
        animator.setDuration(DURATION);

        // The target is stored before the run finishes, so the next call animates from this target
        // and not from the value on screen.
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
                mAnimatorProgress = (Integer) animation
                        .getAnimatedValue();
                invalidate();
            }
        });

        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setAlpha(0xFF);
        mSelectedPaint.setAlpha(0xFF);
        // Progress maps linearly to dots: 50 gives 50 / 100 * 90 = 45 dots swept.
        int sweepCount = (int)((double)mAnimatorProgress / 100 * DOT_COUNT);
        // Inset by the selected dot's diameter so the largest dots stay inside the view.
        int radius = (Math.min(getWidth(), getHeight()) - mSelectDotRadius * 2) / 2;
        Point point = new Point(getWidth() / 2, getHeight() / 2);

        // Dots are placed every 4 degrees, starting at the top of the circle
        for (int i = 0; i < DOT_COUNT; i++) {
            int cx = (int)((double)point.x + (double)radius * Math.cos(Math.PI / 180 * (i * 4 - 90)));
            int cy = (int)((double)point.y + (double)radius * Math.sin(Math.PI / 180 * (i * 4 - 90)));
            // With no progress, every dot is drawn faint at the base radius.
            if (sweepCount == 0) {
                mPaint.setAlpha(mAlpha);
                canvas.drawCircle((float)cx, (float)cy, (float)mDotRadius, mPaint);
            } else if (sweepCount == 90) {
                // At full progress all dots are selected at base size, with no growing tail.
                if (i <= sweepCount) {
                    mSelectedPaint.setAlpha(mSelectedAlpha);
                    canvas.drawCircle((float)cx, (float)cy, (float)mDotRadius, mSelectedPaint);
                } else {
                    mPaint.setAlpha(mAlpha);
                    canvas.drawCircle((float)cx, (float)cy, (float)mDotRadius, mPaint);
                }
            } else if (i < sweepCount) {
                // Dots behind the head shrink by 0.5 px per step, so the dot one behind is 9.5 and
                // the dot eight behind reaches the floor of 6.
                float transitionRadius = (float)mSelectDotRadius - (sweepCount - i) * mRadiusChangeRate;
                transitionRadius = transitionRadius < mDotRadius ? mDotRadius : transitionRadius;
                mSelectedPaint.setAlpha(mSelectedAlpha);
                canvas.drawCircle((float)cx, (float)cy, transitionRadius, mSelectedPaint);
            } else if (i == sweepCount) {
                mSelectedPaint.setAlpha(mSelectedAlpha);
                canvas.drawCircle((float)cx, (float)cy, (float)mSelectDotRadius, mSelectedPaint);
            } else {
                mPaint.setAlpha(mAlpha);
                canvas.drawCircle((float)cx, (float)cy, (float)mDotRadius, mPaint);
            }
        }

    }

    public void setProgress(int progress) {
        setProgress(progress, null);
    }

    public void setProgress(int progress, final OnProgressAnimatorListener progressAnimatorListener) {
        startAnimator(progress, progressAnimatorListener);
    }

    public interface OnProgressAnimatorListener {
        void onAnimatorEnd();
    }

}
