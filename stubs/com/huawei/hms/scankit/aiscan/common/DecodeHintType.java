// Stand-in for HMS ScanKit's DecodeHintType (renamed zxing; ScanKit is not served).
package com.huawei.hms.scankit.aiscan.common;

public enum DecodeHintType {
    POSSIBLE_FORMATS
}
