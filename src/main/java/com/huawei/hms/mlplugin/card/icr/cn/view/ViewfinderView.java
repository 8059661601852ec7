/*
 * Draws the ID-card capture overlay and handles taps on its two buttons. Each onDraw works out the
 * card frame, paints the scan line, the mask outside the frame, the accent corners, and then the
 * tip text, card locator, back arrow and flash button, in that order. It then asks for another
 * redraw of the frame area after ANIMATION_DELAY. While drawing, the two buttons record their hit
 * rectangles in touchRects, and onTouchEvent reads them. A press on ACTION_DOWN is acted on only
 * if ACTION_UP lands on the same target, so touches do nothing useful until a first draw has
 * filled touchRects.
 */
package com.huawei.hms.mlplugin.card.icr.cn.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.R;
import com.huawei.hms.mlplugin.card.icr.cn.util.CardLayoutUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * This view is overlaid on top of the camera preview and is used to draw the id card locator and related elements to
 * simulate a camera viewfinder.
 */
public class ViewfinderView extends View {

    // Touch target ids; the default id means nothing is pressed.
    private static final int TOUCH_ID_DEFAULT = 65536;

    /**
     * Key under which drawBackArrow stores the back arrow's hit rectangle in touchRects.
     */
    private static final int TOUCH_ID_BACKARROW = 65537;

    private static final int TOUCH_ID_FLASH = 65538;

    /**
     * Passed with the view or display size to computeFrameRect to size the card frame.
     */
    private static final float CARD_LENGTH_WIDTH_RATIO = 0.63084F;

    /**
     * Milliseconds between the self-scheduled redraws that animate the scan line.
     */
    private static final long ANIMATION_DELAY = 10L;

    public Context context;

    public CameraManager cameraManager;

    public final Paint paint;

    public final int maskColor;

    public final int accentColor;

    public String tipText;

    public int tipColor;

    public final FlashElement flashButton;

    public final BackArrowElement backArrow;

    public Drawable scanLineDrawable;

    public final Rect scanLineRect;

    /**
     * Horizontal offset of the scan line from frame.left; drawScanLine advances it each frame and
     * resets it to 0 at the right edge.
     */
    public int scanLineOffset = 0;

    public Rect frameRect;

    /**
     * Frame from the previous onDraw, kept so that onDraw can set frameChanged when the frame
     * moves or resizes.
     */
    public Rect lastFrame;

    public boolean frameChanged;

    /**
     * Created lazily in drawIdLocator and recreated when frameChanged is set, which decodes its
     * bitmaps again.
     */
    public IdCardLocatorElement idLocator;

    public Rect locatorRect;

    public Rect flashRect;

    public Rect backArrowRect;

    /**
     * Key of the target pressed on ACTION_DOWN; a release triggers an action only while this still
     * matches the target under the finger.
     */
    public int touchedId = TOUCH_ID_DEFAULT;

    /**
     * Filled during drawing, not at construction; each draw replaces the entries with freshly
     * computed rectangles.
     */
    public Map<Integer, Rect> touchRects = new HashMap<>();

    public ViewfinderView(Context context, CameraManager cameraManager) {
        super(context);
        this.context = context;
        this.cameraManager = cameraManager;
        // The tip is chosen once here from the front/back mode; a later mode change needs
        // setTipText to update it.
        if (MLCnIcrCapture.getInstance().isFront()) {
            tipText = context.getResources().getString(R.string.mlkit_icr_card_front_tips);
        } else {
            tipText = context.getResources().getString(R.string.mlkit_icr_card_back_tips);
        }
        tipColor = getResources().getColor(R.color.mlkit_icr_tips_color);
        maskColor = getResources().getColor(R.color.mlkit_icr_viewfinder_mask);
        accentColor = getResources().getColor(R.color.mlkit_icr_emui_functional_blue);

        // Flash and back arrow buttons share the same side length.
        int sideLength = context.getResources().getDimensionPixelSize(R.dimen.mlkit_icr_ele_side_length);

        // Gets the same CameraManager so its icon can follow the torch state that onTouchEvent
        // toggles.
        flashButton = new FlashElement(context, cameraManager, sideLength, sideLength);

        backArrow = new BackArrowElement(context, sideLength, sideLength);
        scanLineRect = new Rect();
        scanLineDrawable = context.getResources().getDrawable(R.drawable.mlkit_icr_scan_line_portrait);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Draws two bars per corner to form L shapes, each one twelfth of the frame width long; for
     * example, a 960 px wide frame gives 80 px arms. The +1 on far edges covers the frame's
     * inclusive right and bottom pixel.
     */
    private void drawCorners(Canvas canvas, Rect frame) {
        int cornerWidth = context.getResources().getDimensionPixelSize(R.dimen.mlkit_icr_line_draw_width);
        int cornerLength = (frame.right - frame.left) / 12;
        paint.setColor(accentColor);

        canvas.save();
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength + 1, frame.top + cornerWidth + 1, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth + 1, frame.top + cornerLength + 1, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right + 1, frame.top + cornerWidth + 1, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right + 1, frame.top + cornerLength + 1, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength + 1, frame.bottom + 1, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth + 1, frame.bottom + 1, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right + 1, frame.bottom + 1,
                paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right + 1, frame.bottom + 1,
                paint);
        canvas.restore();
    }

    /**
     * Later calls paint on top of earlier ones, so the buttons end up above the tip and locator.
     */
    private void drawOverlays(Canvas canvas, Rect frame) {
        drawTips(canvas, frame);
        drawIdLocator(canvas, frame);
        drawBackArrow(canvas, frame);
        drawFlashButton(canvas, frame);
    }

    /**
     * Each call first moves the line by scanLineSpeed and then draws it. With a 1000 px frame, a
     * 20 px line and a speed of 10, the offset grows up to 970 and then to 980, so the line ends
     * exactly at the right edge. The next call skips drawing and resets to 0.
     */
    private void drawScanLine(Canvas canvas, Rect frame) {
        int scanLineWidth = context.getResources().getDimensionPixelSize(R.dimen.mlkit_icr_line_width);
        int scanLineSpeed = context.getResources().getDimensionPixelSize(R.dimen.mlkit_icr_line_speed);
        if (scanLineOffset <= frame.right - frame.left - scanLineWidth - scanLineSpeed) {
            scanLineOffset += scanLineSpeed;
            canvas.save();
            scanLineRect.set(frame.left + scanLineOffset, frame.top, frame.left + scanLineWidth + scanLineOffset,
                    frame.bottom);
            scanLineDrawable.setBounds(scanLineRect);
            scanLineDrawable.draw(canvas);
            canvas.restore();
        } else {
            scanLineOffset = 0;
        }
    }

    /**
     * Places the locator with fractions of the frame that differ for the front and back sides. For
     * a front side in a 1000x630 frame, it lands at left+610, top+95 with a size of 302x371 after
     * rounding.
     */
    private void drawIdLocator(Canvas canvas, Rect frame) {
        int frameWidth = frame.width();
        int frameHeight = frame.height();

        // Geometry is recomputed only on first use or after the frame changes; the element itself
        // still checks isFront on every draw to pick its bitmap.
        if (idLocator == null || frameChanged) {
            int locatorX;
            int locatorY;
            int locatorWidth;
            int locatorHeight;
            PointF locatorRatio;
            PointF dimensionRatio;
            boolean isFront = MLCnIcrCapture.getInstance().isFront();
            if (isFront) {
                locatorRatio = new PointF(0.6095f, 0.1505f);
            } else {
                locatorRatio = new PointF(0.05325f, 0.08464f);
            }
            if (isFront) {
                dimensionRatio = new PointF(0.3018f, 0.5893f);
            } else {
                dimensionRatio = new PointF(0.1854f, 0.3197f);
            }

            locatorX = frame.left + Math.round(locatorRatio.x * frameWidth);
            locatorY = frame.top + Math.round(locatorRatio.y * frameHeight);
            locatorWidth = Math.round(dimensionRatio.x * frameWidth);
            locatorHeight = Math.round(dimensionRatio.y * frameHeight);

            idLocator = new IdCardLocatorElement(context, locatorWidth, locatorHeight);
            locatorRect = new Rect(locatorX, locatorY, locatorX + locatorWidth, locatorY + locatorHeight);
        }
        canvas.save();
        // The locator draws itself shifted up and left by half its size, so translating to the
        // rect centre makes it fill locatorRect.
        canvas.translate(locatorRect.centerX(), locatorRect.centerY());
        idLocator.draw(canvas, context);
        canvas.restore();
    }

    /**
     * Four strips cover everything outside the frame. The frame's edges are left clear up to and
     * including frame.right and frame.bottom.
     */
    private void drawMask(Canvas canvas, Rect frame) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        paint.setColor(maskColor);
        canvas.save();
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        canvas.restore();
    }

    /**
     * The layout is wrapped to the frame width minus padding on both sides. Its top sits at seven
     * eighths of the frame height; for example, a 640 px tall frame gives top+560.
     */
    private void drawTips(Canvas canvas, Rect frame) {
        if (TextUtils.isEmpty(tipText)) {
            return;
        }
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(tipColor);
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.mlkit_icr_tips_font_size));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Rect sourceRect = new Rect();
        textPaint.getTextBounds(tipText, 0, tipText.length(), sourceRect);
        int textPadding = context.getResources().getDimensionPixelSize(R.dimen.mlkit_icr_tips_padding_lan);
        int width = frame.width() - (textPadding << 1);
        int top = frame.top + (frame.height() * 7 / 8);
        StaticLayout staticLayout;
        // StaticLayout.Builder is only available from API 23; older releases use the deprecated
        // constructor with the same spacing and alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            staticLayout = StaticLayout.Builder.obtain(tipText, 0, tipText.length(), textPaint, width)
                    .setTextDirection(TextDirectionHeuristics.LTR).setLineSpacing(0.0f, 1.05f)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).setIncludePad(true).build();
        } else {
            staticLayout = new StaticLayout(tipText, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.05f, 0, true);
        }
        canvas.save();
        canvas.translate(frame.left + (frame.width() >> 1), top);
        // On pre-API-23 right-to-left layouts, the tip is drawn as a single unwrapped drawText
        // line at the new origin instead.
        if (getLayoutDirection() != View.LAYOUT_DIRECTION_LTR && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            canvas.drawText(tipText, 0, 0, textPaint);
        } else {
            staticLayout.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * The button is centred horizontally in the left margin, at half of frame.left, with its top
     * edge level with frame.top. For example, with frame.left 200 and a 96 px button, the centre
     * is (100, top+48).
     */
    private void drawFlashButton(Canvas canvas, Rect frame) {
        if (flashButton == null) {
            return;
        }
        int elementWidth = flashButton.getElementWidth();
        int elementHeight = flashButton.getElementHeight();

        Point centerPoint = new Point();
        centerPoint.x = frame.left >> 1;
        centerPoint.y = frame.top + (elementHeight >> 1);

        flashRect = CardLayoutUtils.createCenteredRect(centerPoint, elementWidth, elementHeight);

        canvas.save();
        canvas.translate(flashRect.centerX(), flashRect.centerY());
        flashButton.draw(canvas, context);
        canvas.restore();
        // Re-registered on every draw so the hit area follows any change to the frame.
        touchRects.put(TOUCH_ID_FLASH, flashRect);
    }

    /**
     * Set view size.
     *
     * @param viewSize view size.
     */
    public void setViewSize(Point viewSize) {
        // Assumes the view already has layout params, because getLayoutParams returns null
        // otherwise.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = viewSize.x;
        layoutParams.height = viewSize.y;
        setLayoutParams(layoutParams);
        postInvalidate();
        // Replaces any frame computed from the display size; the next onDraw compares it with
        // lastFrame and rebuilds the locator if it differs.
        frameRect = CardLayoutUtils.computeFrameRect(viewSize, CARD_LENGTH_WIDTH_RATIO);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Without a camera manager, nothing is drawn and no further redraw is scheduled.
        if (cameraManager == null) {
            return; // not ready yet
        }

        // Falls back to the display size until setViewSize supplies the real view size.
        if (frameRect == null) {
            frameRect = CardLayoutUtils.computeFrameRect(CardLayoutUtils.getDisplaySize(context),
                    CARD_LENGTH_WIDTH_RATIO);
        }

        // On the first draw, frameChanged stays false, but the locator is still built because
        // idLocator is null.
        if (lastFrame != null) {
            frameChanged = !lastFrame.equals(frameRect);
        }
        lastFrame = frameRect;

        drawScanLine(canvas, frameRect);
        drawMask(canvas, frameRect);
        drawCorners(canvas, frameRect);
        drawOverlays(canvas, frameRect);

        // Request another update at the animation interval
        postInvalidateDelayed(ANIMATION_DELAY, frameRect.left, frameRect.top, frameRect.right, frameRect.bottom);
    }

    /**
     * Every branch that finds a target returns true. Any other DOWN or MOVE, and any UP that
     * matches no target, falls through to return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume all touches while no touch targets have been laid out.
        if (isEmpty(touchRects)) {
            return true;
        }

        Point eventPoint = new Point();
        eventPoint.x = (int) event.getX();
        eventPoint.y = (int) event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (Map.Entry<Integer, Rect> entry : touchRects.entrySet()) {
                // The 10 dip padding enlarges each hit area beyond the drawn button.
                if (isPointInRect(context, entry.getValue(), eventPoint, 10)) {
                    touchedId = entry.getKey();
                    return true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Sliding off the pressed target cancels the press, so a later release there does
            // nothing.
            for (Map.Entry<Integer, Rect> entry : touchRects.entrySet()) {
                if (!isPointInRect(context, entry.getValue(), eventPoint, 10)
                        && touchedId == entry.getKey().intValue()) {
                    touchedId = TOUCH_ID_DEFAULT;
                    return true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            for (Map.Entry<Integer, Rect> entry : touchRects.entrySet()) {
                if (isPointInRect(context, entry.getValue(), eventPoint, 10)
                        && touchedId == entry.getKey().intValue()) {
                    // Switches between "torch" and any other status, then redraws so FlashElement
                    // shows the matching icon.
                    if (touchedId == TOUCH_ID_FLASH) {
                        if (cameraManager != null) {
                            if ("torch".equals(cameraManager.getTorchStatus())) {
                                cameraManager.setTorchStatus("off");
                            } else {
                                cameraManager.setTorchStatus("torch");
                            }
                        }
                        postInvalidate();
                    } else if (touchedId == TOUCH_ID_BACKARROW) {
                        closeActivity();
                    }
                    return true;
                }
            }
            // A release away from the pressed target clears the press.
            touchedId = TOUCH_ID_DEFAULT;
        }
        return false;
    }

    /**
     * Set tip color.
     *
     * @param color text color.
     */
    public void setTipColor(int color) {
        this.tipColor = color;
    }

    /**
     * Set tip text.
     *
     * @param text text.
     */
    public void setTipText(String text) {
        this.tipText = text;
    }

    /**
     * Judge the point is in the rectangle or not.
     *
     * @param context application context.
     * @param rect rectangle area.
     * @param point point to be judged.
     * @param padding area will extend in four directions.
     */
    public static boolean isPointInRect(Context context, Rect rect, Point point, int padding) {
        // Padding is converted from dip to pixels, and the edges count as inside. With a 30 px
        // padding, a rect spanning x 100..196 accepts any x from 70 to 226.
        int dip = CardLayoutUtils.dipToPx(context, padding);

        int left = rect.left - dip;
        int top = rect.top - dip;
        int right = rect.right + dip;
        int bottom = rect.bottom + dip;
        return (point.x >= left && point.x <= right && point.y >= top && point.y <= bottom);
    }

    /**
     * Only acts when the view was created with an Activity context. It reports a cancel status and
     * calls onCardDectected before the activity finishes.
     */
    private void closeActivity() {
        if (this.context instanceof Activity) {
            MLCnIcrCapture.getInstance().setStatus(MLCnIcrCapture.CODE_CANCEL);
            MLCnIcrCapture.getInstance().onCardDectected();
            ((Activity) context).finish();
        }
    }

    /**
     * Judge the map is null or empty or not.
     *
     * @param map source map.
     *
     * @return if map is null or empty, return true, otherwise return false.
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * The vertical position mirrors the flash button's: the centre sits at screen height minus
     * (frame.top plus half the button height). For example, with a 2000 px screen, frame.top 300
     * and a 96 px button, the centre y is 1652.
     */
    private void drawBackArrow(Canvas canvas, Rect frame) {
        if (backArrow == null) {
            return;
        }
        int screenHeight = CardLayoutUtils.getScreenSize(context).y;
        int elementWidth = backArrow.getElementWidth();
        int elementHeight = backArrow.getElementHeight();
        Point centerPoint = new Point();
        centerPoint.x = frame.left >> 1;
        centerPoint.y = screenHeight - (frame.top + (elementHeight >> 1));
        backArrowRect = CardLayoutUtils.createCenteredRect(centerPoint, elementWidth, elementHeight);
        canvas.save();
        canvas.translate(backArrowRect.centerX(), backArrowRect.centerY());
        backArrow.draw(canvas, context);
        canvas.restore();
        // Stored after drawing, so back arrow taps only register once a frame has been drawn.
        touchRects.put(TOUCH_ID_BACKARROW, backArrowRect);
    }
}
