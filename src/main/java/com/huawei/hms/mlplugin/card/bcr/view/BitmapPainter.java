/*
 * Keeps a width and height pair and draws a whole bitmap onto a canvas, stretched into a
 * destination rectangle given by its top-left corner and size.
 */
package com.huawei.hms.mlplugin.card.bcr.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapPainter {

    public int width;
    public int height;

    public BitmapPainter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void drawBitmapRegion(Canvas canvas, Bitmap output, int dest_left,
                                 int dest_top, int dest_width, int dest_heigth, int region_left,
                                 int region_top) {
        Rect region = new Rect();
        Rect dest = new Rect();

        region.left = region_left;
        region.top = region_top;
        region.right = region_left + dest_width;
        region.bottom = region_top + dest_heigth;

        // The destination spans from its corner by the given size, so left 10 and width 100 give
        // right 110.
        dest.left = dest_left;
        dest.top = dest_top;
        dest.right = dest_left + dest_width;
        dest.bottom = dest_top + dest_heigth;

        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With a null source rectangle, the entire bitmap is scaled to fill the destination with
        // anti-aliasing.
        canvas.drawBitmap(output, null, dest, bitmapPaint);
    }
}
