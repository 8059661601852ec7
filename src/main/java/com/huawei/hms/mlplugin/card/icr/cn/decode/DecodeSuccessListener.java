/*
 * Measures how long one asynchronous analysis took, from the startTime captured at submission to
 * this callback, and stores it in the handler's detectTime before dispatching the card. The order
 * matters: isDuplicate, reached through handleCard, reads detectTime and so sees this frame's
 * duration.
 */
package com.huawei.hms.mlplugin.card.icr.cn.decode;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlsdk.card.icr.MLIdCard;

/**
 * Recognition Success Listener
 */
public class DecodeSuccessListener implements OnSuccessListener<MLIdCard> {

    public final DecodeHandler handler;
    public final long startTime;

    public DecodeSuccessListener(DecodeHandler handler, long startTime) {
        this.handler = handler;
        this.startTime = startTime;
    }

    @Override
    public void onSuccess(MLIdCard card) {
        long endTime = System.currentTimeMillis();
        DecodeHandler.setDetectTime(handler, endTime - startTime);
        SmartLog.d("DecodeHandler", "localAnalyzer detect Time: " + DecodeHandler.getDetectTime(handler));
        DecodeHandler.dispatchCard(handler, card);
    }
}
