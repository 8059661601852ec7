/*
 * Builds a new ID-card analyzer on each call, set to the front or back side by the capture
 * singleton's isFront at the moment of the call, so the side must be chosen before a detector is
 * requested.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import com.huawei.hms.mlsdk.card.MLCardAnalyzerFactory;
import com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzer;
import com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzerSetting;

/**
 * Makes the analyzer for the side the capture is set to.
 */
public class MLCnIcrCaptureFactory {
    public static MLIcrAnalyzer getDetector() {
        String sideType = MLCnIcrCapture.getInstance().isFront() ? "FRONT" : "BACK";
        MLIcrAnalyzerSetting settings = new MLIcrAnalyzerSetting.Factory().setSideType(sideType).create();
        return MLCardAnalyzerFactory.getInstance().getIcrAnalyzer(settings);
    }
}
