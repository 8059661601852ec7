// Stand-in for HMS ScanKit's BitArray (one scanned row): wraps zxing's (final) BitArray.
package com.huawei.hms.scankit.codec;

public final class BitArray {
    final com.google.zxing.common.BitArray bits;

    public BitArray(int size) {
        bits = new com.google.zxing.common.BitArray(size);
    }

    public void set(int i) {
        bits.set(i);
    }
}
