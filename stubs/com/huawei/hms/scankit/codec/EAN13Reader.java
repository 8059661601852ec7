// Stand-in for HMS ScanKit's EAN13Reader: zxing's EAN13Reader behind ScanKit's RowDecoder.
package com.huawei.hms.scankit.codec;

public final class EAN13Reader extends RowDecoder {
    public EAN13Reader() {
        super(new com.google.zxing.oned.EAN13Reader());
    }
}
