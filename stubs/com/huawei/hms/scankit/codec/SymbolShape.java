// Stand-in for HMS ScanKit's Data Matrix shape hint: zxing's SymbolShapeHint under ScanKit's name.
package com.huawei.hms.scankit.codec;

import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

public enum SymbolShape {
    NONE(SymbolShapeHint.FORCE_NONE), FORCE_SQUARE(SymbolShapeHint.FORCE_SQUARE),
    FORCE_RECTANGLE(SymbolShapeHint.FORCE_RECTANGLE);

    final SymbolShapeHint hint;

    SymbolShape(SymbolShapeHint hint) {
        this.hint = hint;
    }
}
