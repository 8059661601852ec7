/*
 * Fills the view with its background color everywhere except a centered circular hole, and
 * outlines the hole with a ring whose color starts out transparent. Each draw rebuilds the circle
 * from the current size and padding, clips it out of the canvas, fills the rest, then strokes the
 * circle's edge. The same pass stores the circle's bounding square and a smaller square inside it,
 * which getHollowedOutRect hands to callers.
 */
package com.sensetime.liveness.sample.widget.finder.childs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class HollowedOutDetectingView extends View {
    public int PAINT_STROKE_WIDTH = 4;
    public Paint mPaint;
    public Path mPath;
    public int mBackgroundColor = Color.WHITE;
    public Rect mHollowedOutRect = new Rect();
    public Rect mBoundingRectangle = new Rect();

    /**
     * The side s is the smaller padded dimension, but the square is centered in the full view, so
     * unequal padding does not shift it. The inner square's half side is (s/2)/√2 × 1.2; for s =
     * 400 that is sqrt(200×200/2) ≈ 141.4, times 1.2, truncated to 169. The hole itself uses
     * radius s/2, the whole bounding circle.
     */
    private void buildPath(@NonNull Path path, int width, int height) {
        int sideLength = Math.min(width - getPaddingLeft() - getPaddingRight(), height - getPaddingTop() - getPaddingBottom());
        mBoundingRectangle.set((width - sideLength) / 2, (height - sideLength) / 2, (width - sideLength) / 2 + sideLength, (height - sideLength) / 2 + sideLength);
        int hollowedRadius = (int) (Math.sqrt((mBoundingRectangle.width() / 2) * (mBoundingRectangle.width() / 2) / 2) * 1.2);
        mHollowedOutRect.set(mBoundingRectangle.centerX() - hollowedRadius, mBoundingRectangle.centerY() - hollowedRadius, mBoundingRectangle.centerX() + hollowedRadius, mBoundingRectangle.centerY() + hollowedRadius);
        path.addCircle(mHollowedOutRect.centerX(), mHollowedOutRect.centerY(), sideLength / 2, Path.Direction.CCW);
    }

    public HollowedOutDetectingView(Context context) {
        super(context);
        init();
    }

    public HollowedOutDetectingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HollowedOutDetectingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(PAINT_STROKE_WIDTH);
        mPath = new Path();
        mBackgroundColor = Color.WHITE;
    }

    /**
     * Returns the field itself, which only onDraw fills in, so the rectangle stays empty until the
     * first draw.
     */
    public Rect getHollowedOutRect() {
        return mHollowedOutRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Resetting first keeps each draw from adding another circle to the same path.
        mPath.reset();
        buildPath(mPath, getWidth(), getHeight());
        // Both branches remove the inside of the circle from the clip; below API 19 neither runs,
        // and the whole view gets filled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipOutPath(mPath);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            canvas.clipPath(mPath, Region.Op.DIFFERENCE);
        }
        canvas.drawColor(mBackgroundColor);
        // The 4 px stroke is centered on the clipped edge, so only its outer 2 px show.
        canvas.drawCircle(mBoundingRectangle.centerX(), mBoundingRectangle.centerY(), mBoundingRectangle.width() / 2, mPaint);
        canvas.restore();
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // This override does not call super, so the color fills only the area outside the hole
        // rather than becoming the view's background drawable.
        mBackgroundColor = color;
        invalidate();
    }

    public void setMaskPathColor(@ColorInt int color) {
        mPaint.setColor(color);
        invalidate();
    }

}
