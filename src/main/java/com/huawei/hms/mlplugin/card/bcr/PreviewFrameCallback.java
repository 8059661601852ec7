/*
 * Wraps each camera frame in a decode message for the decode thread's handler. getHandler blocks
 * until that thread's looper is ready, so a frame that arrives early waits for the handler instead
 * of being sent to none.
 */
package com.huawei.hms.mlplugin.card.bcr;

import android.os.Message;

import com.huawei.hms.ml.camera.CameraManager;

/**
 * Hands each camera frame to the decode thread.
 */
public class PreviewFrameCallback implements CameraManager.FrameCallback {
    private final DecodeThread decodeThread;

    public PreviewFrameCallback(DecodeThread decodeThread) {
        this.decodeThread = decodeThread;
    }

    @Override
    public void onFrame(byte[] data) {
        Message.obtain(decodeThread.getHandler(), R.id.mlkit_bcr_decode, data).sendToTarget();
    }
}
