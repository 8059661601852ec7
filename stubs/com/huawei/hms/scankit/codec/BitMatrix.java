// Stand-in for HMS ScanKit's BitMatrix: wraps zxing's (final) BitMatrix; callers read the code through get.
package com.huawei.hms.scankit.codec;

public final class BitMatrix {
    private final com.google.zxing.common.BitMatrix matrix;

    public BitMatrix(int width, int height) {
        matrix = new com.google.zxing.common.BitMatrix(width, height);
    }

    public int getWidth() {
        return matrix.getWidth();
    }

    public int getHeight() {
        return matrix.getHeight();
    }

    public boolean get(int x, int y) {
        return matrix.get(x, y);
    }

    public void clear() {
        matrix.clear();
    }

    public void setRegion(int left, int top, int width, int height) {
        matrix.setRegion(left, top, width, height);
    }
}
