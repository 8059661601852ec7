// Stand-in for HMS ScanKit's ByteMatrix: wraps zxing's (final) qrcode ByteMatrix.
package com.huawei.hms.scankit.codec;

public final class ByteMatrix {
    private final com.google.zxing.qrcode.encoder.ByteMatrix matrix;

    public ByteMatrix(int width, int height) {
        matrix = new com.google.zxing.qrcode.encoder.ByteMatrix(width, height);
    }

    public int getWidth() {
        return matrix.getWidth();
    }

    public int getHeight() {
        return matrix.getHeight();
    }

    public byte get(int x, int y) {
        return matrix.get(x, y);
    }

    public void set(int x, int y, boolean value) {
        matrix.set(x, y, value);
    }
}
