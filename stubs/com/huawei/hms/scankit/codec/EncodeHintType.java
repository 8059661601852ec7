// Stand-in for HMS ScanKit's EncodeHintType (renamed zxing; ScanKit is not served).
package com.huawei.hms.scankit.codec;

public enum EncodeHintType {
    DATA_MATRIX_SHAPE, MIN_SIZE, MAX_SIZE, MARGIN
}
