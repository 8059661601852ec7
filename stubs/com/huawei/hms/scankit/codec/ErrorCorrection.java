// Stand-in for HMS ScanKit's Data Matrix error correction: hands on to zxing's ECC 200.
package com.huawei.hms.scankit.codec;

public final class ErrorCorrection {
    private ErrorCorrection() {
    }

    public static String encodeECC(String codewords, SymbolInfo symbolInfo) {
        return com.google.zxing.datamatrix.encoder.ErrorCorrection.encodeECC200(codewords, symbolInfo.info);
    }
}
