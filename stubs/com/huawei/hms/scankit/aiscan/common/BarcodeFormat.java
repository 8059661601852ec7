// Stand-in for HMS ScanKit's BarcodeFormat (renamed zxing; ScanKit is not served): the formats its codecs name.
package com.huawei.hms.scankit.aiscan.common;

public enum BarcodeFormat {
    DATA_MATRIX, EAN_13, UPC_A, EAN_8, UPC_E
}
