/*
 * Draws focus brackets over a camera preview and turns a tap position into a legacy Camera focus
 * and metering area. focusAt builds a 200-pixel square around the tap, stores it for drawing, maps
 * it from screen pixels to the camera's -1000..1000 space and passes the result to startFocus;
 * clearFocusRect removes the brackets. The focusing flag gates startFocus and is exposed through
 * isFocusing and setFocusing for the caller's autofocus callback.
 */
package com.dorvotro.yuxin.widget.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

public class OverCameraView extends AppCompatImageView {

    /**
     * In view pixels; null means no brackets are drawn.
     */
    public Rect focusRect; // 聚焦框所占用的位置
    public Paint paint;
    public Context context; // 上下文
    public boolean focusing; // 正在聚焦

    /**
     * 设备屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);// 获取窗口管理
        // Width of the default display in pixels; focusAt uses it as if the view covered the whole
        // screen.
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * 设备屏幕的高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);// 获取窗口管理
        return wm.getDefaultDisplay().getHeight();
    }

    public OverCameraView(Context context) {
        this(context, null, 0);
    }

    public OverCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        // With STROKE style each drawRect below outlines its thin bar with a 3 px green line.
        paint.setStrokeWidth(3);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Brackets are drawn after super.onDraw(), so they stay on top of the image.
        super.onDraw(canvas);
        /**
         * 绘制聚焦框
         */
        drawFocusRect(canvas);
    }

    /**
     * 绘制聚焦框
     *
     * @param canvas 画布
     */
    private void drawFocusRect(Canvas canvas) {
        // Each corner is two bars 2 px thick reaching 20 px along the square's edge, just outside
        // it, forming an L; e.g. the bottom-left horizontal bar spans x left-2..left+20 and y
        // bottom..bottom+2.
        if (focusRect != null) {
            /** 绘制左下角聚焦框 */
            canvas.drawRect(focusRect.left - 2, focusRect.bottom, focusRect.left + 20,
                    focusRect.bottom + 2, paint);
            canvas.drawRect(focusRect.left - 2, focusRect.bottom - 20, focusRect.left,
                    focusRect.bottom, paint);

            /** 绘制左上角聚焦框 */
            canvas.drawRect(focusRect.left - 2, focusRect.top - 2, focusRect.left + 20,
                    focusRect.top, paint);
            canvas.drawRect(focusRect.left - 2, focusRect.top, focusRect.left,
                    focusRect.top + 20, paint);

            /** 绘制右上角聚焦框 */
            canvas.drawRect(focusRect.right - 20, focusRect.top - 2, focusRect.right + 2,
                    focusRect.top, paint);
            canvas.drawRect(focusRect.right, focusRect.top, focusRect.right + 2,
                    focusRect.top + 20, paint);

            /** 绘制右下角聚焦框 */
            canvas.drawRect(focusRect.right - 20, focusRect.bottom, focusRect.right + 2,
                    focusRect.bottom + 2, paint);
            canvas.drawRect(focusRect.right, focusRect.bottom - 20, focusRect.right + 2,
                    focusRect.bottom, paint);
        }
    }

    public void focusAt(Camera camera, Camera.AutoFocusCallback callback, float x, float y) {

        /**
         * 绘制聚焦框 在 x,y 位置建立一个边长为 200 的矩形
         */
        focusRect = new Rect((int) (x - 100), (int) (y - 100), (int) (x + 100), (int) (y + 100));
        // Maps pixels 0..width linearly to -1000..1000 with integer division: on a 1080-wide
        // screen a tap at x=540 gives left 440, 880000 / 1080 = 814, minus 1000 = -186, and right
        // 640 gives 185.
        int focusRectLeft = focusRect.left * 2000 / getScreenWidth(context) - 1000;
        int focusRectTop = focusRect.top * 2000 / getScreenHeight(context) - 1000;
        int focusRectRight = focusRect.right * 2000 / getScreenWidth(context) - 1000;
        int focusRectBottom = focusRect.bottom * 2000 / getScreenHeight(context) - 1000;
        // 如果超出了 (-1000,-1000) 到 (1000, 1000)范围，则会导致相机崩溃
        focusRectLeft = focusRectLeft < -1000 ? -1000 : focusRectLeft;
        focusRectTop = focusRectTop < -1000 ? -1000 : focusRectTop;
        focusRectRight = focusRectRight > 1000 ? 1000 : focusRectRight;
        focusRectBottom = focusRectBottom > 1000 ? 1000 : focusRectBottom;
        // focusRect is already set, so the brackets are drawn even when startFocus returns early.
        startFocus(camera, callback, new Rect(focusRectLeft, focusRectTop, focusRectRight,
                focusRectBottom));

        // 重绘画布
        postInvalidate();
    }

    /**
     * 对 x,y 位置进行聚焦
     *
     * @param camera 相机
     * @param callback 聚焦回调
     * @param touchFocusRect 聚焦位置
     */
    public void startFocus(Camera camera, Camera.AutoFocusCallback callback, Rect touchFocusRect) {
        if (camera == null) {
            return;
        }
        // Nothing here clears focusing. The caller must reset it with setFocusing(false), or every
        // later request is dropped, while the brackets are still drawn.
        if (focusing) {
            return;
        }

        try {
            List<Camera.Area> focusList = new ArrayList<Camera.Area>();
            // 1000 is the highest weight a Camera.Area accepts; the same single area is used for
            // focus and metering.
            Camera.Area focusArea = new Camera.Area(touchFocusRect, 1000);

            /* 设置聚焦和测光区域 */
            focusList.add(focusArea);
            Camera.Parameters param = camera.getParameters();
            param.setFocusAreas(focusList);
            param.setMeteringAreas(focusList);
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);// 聚焦模式设置为自动聚焦

            // Any autofocus in progress is cancelled before the new areas are applied; autoFocus
            // then reports the result through callback.
            camera.cancelAutoFocus();
            camera.setParameters(param);
            camera.autoFocus(callback);
            // Set only after every call succeeds; an exception leaves it false so a later tap can
            // try again.
            focusing = true;
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void clearFocusRect() {
        // postInvalidate can be called from any thread, including a camera callback.
        focusRect = null;
        postInvalidate();
    }

    public boolean isFocusing() {
        return focusing;
    }

    public void setFocusing(boolean value) {
        focusing = value;
    }

}
