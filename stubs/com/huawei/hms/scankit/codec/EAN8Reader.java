// Stand-in for HMS ScanKit's EAN8Reader: zxing's EAN8Reader behind ScanKit's RowDecoder.
package com.huawei.hms.scankit.codec;

public final class EAN8Reader extends RowDecoder {
    public EAN8Reader() {
        super(new com.google.zxing.oned.EAN8Reader());
    }
}
