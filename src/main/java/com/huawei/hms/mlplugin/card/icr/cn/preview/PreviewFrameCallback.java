/*
 * Forwards each camera preview frame's bytes to the decode thread as a decode message. getHandler
 * blocks until that thread has created its handler, so the first frame waits for the thread to
 * start.
 */
package com.huawei.hms.mlplugin.card.icr.cn.preview;

import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.mlplugin.card.icr.cn.R;
import com.huawei.hms.mlplugin.card.icr.cn.decode.DecodeThread;

// 实现相机帧回调接口
public class PreviewFrameCallback implements CameraManager.FrameCallback {
    public DecodeThread decodeThread;

    public PreviewFrameCallback(DecodeThread decodeThread) {
        this.decodeThread = decodeThread;
    }

    @Override
    public void onFrame(byte[] data) {
        // 将数据帧发送至解码handler进行解码
        decodeThread.getHandler().obtainMessage(R.id.mlkit_icr_decode, data).sendToTarget();
    }
}
