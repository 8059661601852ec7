/*
 * Runs its own looper and decodes frames one at a time from the messages sent to its handler.
 * getHandler blocks on a latch until run has built that handler, so frames can be sent as soon as
 * the thread starts. Each decode asks the detector for a result and posts it, with one of three
 * message ids, to the result handler; a quit message stops the looper. The detector must be set
 * before the first frame arrives.
 */
package com.huawei.hms.mlplugin.card.bcr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hms.ml.common.utils.SmartLog;

import java.util.concurrent.CountDownLatch;

/**
 * The decode thread: recognises the frames sent to its handler and posts each outcome to the result handler
 * (decode_succeeded, decode_failed when nothing is readable, rec_failed when recognition fails).
 */
public class DecodeThread extends Thread {
    private static final String TAG = "DecodeThread";
    private final Context context;
    private final Handler resultHandler;
    /**
     * Counted down once in run, after the handler is assigned; getHandler waits on it.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private CardDetector detector;
    private Handler handler;

    public DecodeThread(Context context, Handler resultHandler) {
        this.context = context;
        this.resultHandler = resultHandler;
    }

    public void setDetector(CardDetector detector) {
        this.detector = detector;
    }

    /**
     * The thread's handler, once its looper runs.
     */
    public Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            SmartLog.e(TAG, "InterruptedException e = " + e.getMessage());
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.mlkit_bcr_decode) {
                    decode((byte[]) message.obj);
                } else if (message.what == R.id.mlkit_bcr_quit) {
                    Looper.myLooper().quit();
                }
            }
        };
        // Counted down only after the handler is assigned, so a caller woken by the latch sees it.
        handlerReady.countDown();
        Looper.loop();
    }

    private void decode(byte[] data) {
        Object result = detector.detect(data);
        int what;
        if (result == null) {
            what = R.id.mlkit_bcr_decode_failed;
        } else if (result instanceof MLBcrCaptureResult && ((MLBcrCaptureResult) result).errorCode != 0) {
            what = R.id.mlkit_bcr_rec_failed;
        } else {
            what = R.id.mlkit_bcr_decode_succeeded;
        }
        // The result object travels as the message's obj to the result handler's thread.
        Message.obtain(resultHandler, what, result).sendToTarget();
    }
}
