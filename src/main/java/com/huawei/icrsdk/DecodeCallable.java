/*
 * Runs one ICR recognition request as a Callable: call() turns the analyzer's app settings into a
 * Bundle, hands them with the frame and options to the RemoteIcrDecoder instance for the current
 * suffix, and converts the returned parcel.
 */
package com.huawei.icrsdk;

import android.os.Bundle;

import com.huawei.hms.ml.common.card.icr.IcrDetectorOptionsParcel;
import com.huawei.hms.ml.common.card.icr.IcrDetectorParcel;
import com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzer;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.util.concurrent.Callable;

/**
 * DecodeCallable.
 *
 */
public class DecodeCallable implements Callable {

    public final MLFrame frame;

    public final IcrDetectorOptionsParcel options;

    public final MLIcrAnalyzer analyzer;

    /**
     * DecodeCallable
     *
     * @param analyzer analyzer
     * @param frame    frame
     * @param options  options
     */
    public DecodeCallable(MLIcrAnalyzer analyzer, MLFrame frame, IcrDetectorOptionsParcel options) {
        this.analyzer = analyzer;
        this.frame = frame;
        this.options = options;
    }

    @Override
    public Object call() throws Exception {
        Bundle bundle = analyzer.app.toBundle();
        // 图像识别的结果
        IcrDetectorParcel result = RemoteIcrDecoder.getInstance()
                .detect(analyzer.app.getAppContext(), bundle, frame, options);
        // detect returns null when initialisation fails or the delegate throws, so convert can
        // receive null.
        return MLIcrAnalyzer.convert(result);
    }
}
