package com.huawei.hms.mlplugin.card.bcr.b;

import com.huawei.hms.mlplugin.card.bcr.MLBcrCaptureResult;
import com.huawei.hms.mlplugin.card.bcr.MLSnCaptureResult;

/**
 * Receives the capture's results, card or serial number, successes and errors alike.
 */
public interface f_2 {
    void a(MLSnCaptureResult result);

    void a(MLBcrCaptureResult result);
}
