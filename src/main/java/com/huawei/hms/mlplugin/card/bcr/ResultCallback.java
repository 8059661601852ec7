package com.huawei.hms.mlplugin.card.bcr;

/**
 * Receives the capture's results, card or serial number, successes and errors alike.
 */
public interface ResultCallback {
    /**
     * This is also called with a non-zero error code, so the receiver must check it.
     */
    void onSnResult(MLSnCaptureResult result);

    void onCardResult(MLBcrCaptureResult result);
}
