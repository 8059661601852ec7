// Stand-in for HMS ScanKit's one-dimensional reader base (renamed zxing; ScanKit is not served).
package com.huawei.hms.scankit.codec;

import com.huawei.hms.scankit.aiscan.common.DecodeHintType;
import com.huawei.hms.scankit.aiscan.common.EventDispenser;
import com.huawei.hms.scankit.aiscan.common.Result;

import java.util.Map;

public abstract class OneDReader {
    public abstract Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints) throws EventDispenser;
}
