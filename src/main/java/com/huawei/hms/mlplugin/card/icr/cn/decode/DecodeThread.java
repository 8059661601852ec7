/*
 * Runs a looper thread that owns the DecodeHandler. run prepares the looper, builds the handler
 * with the current captureSettings, releases the latch, then loops until the handler quits it.
 * setCaptureSettings has to be called before start, since run reads the field only once.
 * getHandler blocks callers until the handler exists; if interrupted, it returns the field as it
 * stands, possibly null.
 */
package com.huawei.hms.mlplugin.card.icr.cn.decode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ml.common.utils.SmartLog;

import java.util.concurrent.CountDownLatch;

/**
 * 解码相机帧图像的线程
 */
public class DecodeThread extends Thread {
    public final Handler resultHandler;
    public final Context context;
    public Handler handler;
    public DecodeEnvironment captureSettings;
    public final CountDownLatch handlerReady;


    public DecodeThread(Context context, Handler resultHandler) {
        this.resultHandler = resultHandler;
        this.context = context;
        this.handlerReady = new CountDownLatch(1);
    }

    public void setCaptureSettings(DecodeEnvironment captureSettings) {
        this.captureSettings = captureSettings;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(context, resultHandler, captureSettings);
        handlerReady.countDown();
        Looper.loop();
    }

    /**
     * 等待解码 handler 创建完成后返回
     */
    public Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            SmartLog.e("DecodeThread", "failed to get handler:" + e.getMessage());
        }
        return handler;
    }
}
