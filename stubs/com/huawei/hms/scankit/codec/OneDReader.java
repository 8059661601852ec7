// Stand-in for HMS ScanKit's one-dimensional reader base (renamed zxing; ScanKit is not served).
package com.huawei.hms.scankit.codec;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;

import java.util.Map;

public abstract class OneDReader {
    public abstract Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints) throws NotFoundException;
}
