package com.huawei.hms.mlplugin.card.bcr;

/**
 * The capture's custom-view settings; only its serial-number rule is used here.
 */
public final class CustomView {
    private CustomView() {
    }

    /**
     * Accepts or rejects a serial number read from a frame.
     */
    public interface OnSnCheckRule {
        /**
         * Returning false makes the detector treat the frame as unreadable.
         */
        boolean isValid(String sn);
    }
}
