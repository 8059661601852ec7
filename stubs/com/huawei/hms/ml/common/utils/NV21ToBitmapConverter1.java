// Stand-in for HMS ML Kit's NV21 converter (com.huawei.hms.ml.common.utils.NV21ToBitmapConverter1):
// converts an NV21 (YUV 4:2:0, interleaved VU) frame to an ARGB bitmap in Java, scaled and rotated.
package com.huawei.hms.ml.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class NV21ToBitmapConverter1 {

    public NV21ToBitmapConverter1(Context context) {
    }

    /**
     * Returns null when the data is shorter than a width x height NV21 frame.
     */
    public Bitmap convert(byte[] data, int width, int height, int outWidth, int outHeight, int rotation) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int lum = (data[y * width + x] & 0xff) - 16;
                int uvIndex = uvRow + (x & ~1);
                int v = (data[uvIndex] & 0xff) - 128;
                int u = (data[uvIndex + 1] & 0xff) - 128;
                int c = Math.max(lum, 0) * 1192;
                int r = clamp(c + 1634 * v);
                int g = clamp(c - 833 * v - 400 * u);
                int b = clamp(c + 2066 * u);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        if (outWidth > 0 && outHeight > 0 && (outWidth != width || outHeight != height)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
        }
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value, 0), 262143) >> 10;
    }
}
