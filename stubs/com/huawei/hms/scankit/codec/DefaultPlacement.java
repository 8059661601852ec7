// Stand-in for HMS ScanKit's Data Matrix module placement: zxing's DefaultPlacement under ScanKit's name.
package com.huawei.hms.scankit.codec;

public class DefaultPlacement extends com.google.zxing.datamatrix.encoder.DefaultPlacement {
    public DefaultPlacement(String codewords, int numcols, int numrows) {
        super(codewords, numcols, numrows);
    }
}
