// Stand-in for HMS ScanKit's Dimension (a size hint): wraps zxing's Dimension.
package com.huawei.hms.scankit.codec;

public final class Dimension {
    final com.google.zxing.Dimension dimension;

    public Dimension(int width, int height) {
        dimension = new com.google.zxing.Dimension(width, height);
    }

    static com.google.zxing.Dimension of(Dimension d) {
        return d == null ? null : d.dimension;
    }
}
