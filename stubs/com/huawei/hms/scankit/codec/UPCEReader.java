// Stand-in for HMS ScanKit's UPCEReader: zxing's UPCEReader behind ScanKit's RowDecoder.
package com.huawei.hms.scankit.codec;

public final class UPCEReader extends RowDecoder {
    public UPCEReader() {
        super(new com.google.zxing.oned.UPCEReader());
    }
}
