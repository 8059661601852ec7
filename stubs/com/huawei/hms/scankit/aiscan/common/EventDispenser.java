// Stand-in for HMS ScanKit's not-found exception (zxing's NotFoundException under ScanKit's name).
package com.huawei.hms.scankit.aiscan.common;

public final class EventDispenser extends Exception {
    private static final EventDispenser NOT_FOUND = new EventDispenser();

    private EventDispenser() {
        super("No barcode found", null, false, false);
    }

    public static EventDispenser getNotFoundInstance() {
        return NOT_FOUND;
    }
}
