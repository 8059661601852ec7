// Stand-in for HMS ScanKit's UPCAReader: zxing's UPCAReader behind ScanKit's RowDecoder.
package com.huawei.hms.scankit.codec;

public final class UPCAReader extends RowDecoder {
    public UPCAReader() {
        super(new com.google.zxing.oned.UPCAReader());
    }
}
