// Stand-in for HMS ScanKit's Data Matrix high-level encoder: hands on to zxing's.
package com.huawei.hms.scankit.codec;

public final class HighLevelEncoder {
    private HighLevelEncoder() {
    }

    public static String encodeHighLevel(String msg, SymbolShape shape, Dimension minSize, Dimension maxSize) {
        return com.google.zxing.datamatrix.encoder.HighLevelEncoder.encodeHighLevel(msg,
                shape == null ? null : shape.hint, Dimension.of(minSize), Dimension.of(maxSize));
    }
}
