// Stand-in for HMS ML Kit's image frame (com.huawei.hms.mlsdk.common.MLFrame): a bitmap with its size.
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class MLFrame {
    private final Bitmap bitmap;
    private int recMode;

    private MLFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static MLFrame fromBitmap(Bitmap bitmap) {
        return new MLFrame(bitmap);
    }

    public void setRecMode(int recMode) {
        this.recMode = recMode;
    }

    public int getRecMode() {
        return recMode;
    }

    public Bitmap readBitmap() {
        return bitmap;
    }

    /**
     * Frames made from a bitmap carry no byte buffer.
     */
    public ByteBuffer getByteBuffer() {
        return null;
    }

    public Property acquireProperty() {
        return new Property(bitmap.getWidth(), bitmap.getHeight());
    }

    public static class Property {
        private final int width;
        private final int height;

        Property(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Bitmap frames are upright.
         */
        public int getQuadrant() {
            return 0;
        }

        public Ext getExt() {
            return new Ext(new Rect(0, 0, width, height));
        }

        public static class Ext {
            private final Rect rect;

            Ext(Rect rect) {
                this.rect = rect;
            }

            public Rect getRect() {
                return rect;
            }
        }
    }
}
