package com.huawei.hms.mlplugin.card.bcr.a;

import android.os.Message;

import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.mlplugin.card.bcr.R;
import com.huawei.hms.mlplugin.card.bcr.b.e_2;

/**
 * Hands each camera frame to the decode thread.
 */
public class a_2 implements CameraManager.FrameCallback {
    private final e_2 decodeThread;

    public a_2(e_2 decodeThread) {
        this.decodeThread = decodeThread;
    }

    @Override
    public void onFrame(byte[] data) {
        Message.obtain(decodeThread.a(), R.id.mlkit_bcr_decode, data).sendToTarget();
    }
}
