// Stand-in for HMS ScanKit's Data Matrix SymbolInfo: wraps zxing's, whose matrixWidth/Height are the region sizes here.
package com.huawei.hms.scankit.codec;

import com.google.zxing.Dimension;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

public final class SymbolInfo {
    final com.google.zxing.datamatrix.encoder.SymbolInfo info;
    public final int regionWidth;
    public final int regionHeight;

    private SymbolInfo(com.google.zxing.datamatrix.encoder.SymbolInfo info) {
        this.info = info;
        regionWidth = info.matrixWidth;
        regionHeight = info.matrixHeight;
    }

    public static SymbolInfo lookup(int dataCodewords, SymbolShapeHint shape, Dimension minSize, Dimension maxSize,
                                    boolean fail) {
        com.google.zxing.datamatrix.encoder.SymbolInfo info = com.google.zxing.datamatrix.encoder.SymbolInfo.lookup(
                dataCodewords, shape, minSize, maxSize, fail);
        return info == null ? null : new SymbolInfo(info);
    }

    public int getDataWidth() {
        return info.getSymbolDataWidth();
    }

    public int getDataHeight() {
        return info.getSymbolDataHeight();
    }

    public int getMatrixWidth() {
        return info.getSymbolWidth();
    }

    public int getMatrixHeight() {
        return info.getSymbolHeight();
    }
}
