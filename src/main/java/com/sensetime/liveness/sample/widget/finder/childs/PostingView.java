/*
 * Strokes a gray oval centered in the view, narrower than it is tall, sized from the view on its
 * first draw.
 */
package com.sensetime.liveness.sample.widget.finder.childs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class PostingView extends View {
    public int PAINT_WIDTH = 4;
    public Paint mPaint;
    public RectF mOvalRect;

    public PostingView(Context context) {
        super(context);
        init();
    }

    public PostingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PostingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(PAINT_WIDTH);
        mPaint.setColor(Color.parseColor("#ababab"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is computed once, on the first draw, and reused after that, so later changes to
        // size or padding do not move it.
        if (mOvalRect == null) {
            // The stroke width is removed from both sides before the square is shrunk to the oval.
            int sideLength = Math.min(getWidth() - getPaddingLeft() - getPaddingRight() - PAINT_WIDTH * 2, getHeight() - getPaddingTop() - getPaddingBottom() - PAINT_WIDTH * 2);
            mOvalRect = new RectF((getWidth() - sideLength) / 2, (getHeight() - sideLength) / 2, (getWidth() - sideLength) / 2 + sideLength, (getHeight() - sideLength) / 2 + sideLength);
            float scaleWidth = 0.6363636f;
            float scaleHeight = 0.8181818f;
            // For a 200 px square view with no padding, sideLength is 192, so the oval is about
            // 122.2 wide and 157.1 tall, centered at (100, 100).
            float width = mOvalRect.width() * scaleWidth;
            float height = mOvalRect.height() * scaleHeight;
            mOvalRect.set(mOvalRect.centerX() - width / 2f, mOvalRect.centerY() - height / 2f, mOvalRect.centerX() + width / 2f, mOvalRect.centerY() + height / 2f);
        }
        canvas.drawOval(mOvalRect, mPaint);
    }

}
