/*
 * Forwards any analysis failure, ignoring the exception, to DecodeHandler, which posts a
 * recognition-failed message carrying its current bitmap.
 */
package com.huawei.hms.mlplugin.card.icr.cn.decode;

import com.huawei.hmf.tasks.OnFailureListener;

public class DecodeFailureListener implements OnFailureListener {
    public final DecodeHandler handler;

    public DecodeFailureListener(DecodeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onFailure(Exception e) {
        DecodeHandler.reportRecFailure(handler);
    }
}
