package com.sensetime.liveness.sample.widget.finder;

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

/**
 * Fills the view with a color except for a centred circular hole, and outlines the hole.
 */
public class HollowedOutDetectingView extends View {

    public Paint mPaint;
    public android.graphics.Path mPath;
    public Rect mHollowedOutRect;
    /**
     * Read once in init; later changes do not affect the paint.
     */
    public int PAINT_STROKE_WIDTH = 4;
    public int mBackgroundColor = 0xFFFFFFFF;

    public HollowedOutDetectingView(Context context) {
        super(context);
        mHollowedOutRect = new Rect();
        init();
    }

    public HollowedOutDetectingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mHollowedOutRect = new Rect();
        init();
    }

    public HollowedOutDetectingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHollowedOutRect = new Rect();
        init();
    }

    private void init(){
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLUE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(PAINT_STROKE_WIDTH);
        mPath = new Path();
        mBackgroundColor = 0xFFFFFFFF;
    }

    private void buildPath(@NonNull final Path path, int w,
                                 int h) {
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        // The hole is the largest square that fits inside the padding, centred in the full view,
        // so unequal padding does not shift it.
        final int hollowedOutSize = Math.min(w - paddingLeft - paddingRight, h - paddingTop - paddingBottom);
        final int floatLeft = (w - hollowedOutSize)/2;
        final int floatTop = (h - hollowedOutSize)/2;
        final int floatRight = floatLeft + hollowedOutSize;
        final int floatBottom = floatTop + hollowedOutSize;
        mHollowedOutRect.set(floatLeft, floatTop, floatRight, floatBottom);
        // The path accumulates, so the caller must reset it before each build.
        path.addCircle(mHollowedOutRect.centerX(), mHollowedOutRect.centerY(), hollowedOutSize / 2, Path.Direction.CCW);
    }

    public Rect getHollowedOutRect() {
        return mHollowedOutRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        mPath.reset();
        buildPath(mPath, getWidth(), getHeight());
        // Below KitKat no clip is applied, and the fill covers the hole as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipOutPath(mPath);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            canvas.clipPath(mPath, Region.Op.DIFFERENCE);
        }
        canvas.drawColor(mBackgroundColor);
        canvas.drawCircle(mHollowedOutRect.centerX(),mHollowedOutRect.centerY(), mHollowedOutRect.width()/2, mPaint);
        canvas.restore();
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        mBackgroundColor = color;
        invalidate();
    }

    /**
     * Set hollowed out view mask path color
     *
     * @param color the ARGB value of mask path
     */
    public void setMaskPathColor(@ColorInt int color) {
       mPaint.setColor(color);
       invalidate();
    }


}
