package com.huawei.hms.mlplugin.card.bcr.common;

/**
 * Custom mode: results go to the capture's result callback instead of the screen's own success and failure.
 */
public class CustomInfo {
    /**
     * CaptureActivity sets it for serial-number captures.
     */
    public boolean mIsCustom;
}
