/*
 * Handler on the activity's thread that runs the decode loop for one capture session.
 * startDecoding starts a DecodeThread, routes camera preview frames to it and starts the preview.
 * The decode thread posts results back here, and handleMessage either finishes the activity, asks
 * for another frame, or shows a wrong-side tip. stopDecoding must run before the camera is
 * released.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlplugin.card.icr.cn.decode.DecodeEnvironment;
import com.huawei.hms.mlplugin.card.icr.cn.decode.DecodeThread;
import com.huawei.hms.mlplugin.card.icr.cn.preview.PreviewFrameCallback;

import java.lang.ref.WeakReference;

public class CaptureHandler extends Handler {
    public static final String TAG = "CaptureHandler";
    public final CameraManager cameraManager;
    /**
     * A weak reference, so a handler message still queued does not keep a finished activity alive.
     */
    public final WeakReference<Context> contextRef;
    public DecodeThread decodeThread;
    public DecodeEnvironment decodeEnvironment;

    public CaptureHandler(Context context, CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        this.contextRef = new WeakReference<>(context);
        // Decode settings are built once per handler, and each new DecodeThread gets them.
        this.decodeEnvironment = new DecodeEnvironment(context, cameraManager);
    }

    /**
     * start decode
     */
    public void startDecoding() {
        // Order matters: the thread is started before it is set as the frame callback, and the
        // preview is started last, so the first frame has a running receiver.
        Activity activity = (Activity) contextRef.get();
        decodeThread = new DecodeThread(activity, this);
        decodeThread.setCaptureSettings(decodeEnvironment);
        decodeThread.start();
        cameraManager.setFrameCallback(new PreviewFrameCallback(decodeThread));
        restartPreview();
    }

    /**
     * stop decode
     */
    public void stopDecoding() {
        // Stopping the preview first ends the flow of new frames. Then the decode thread is told
        // to quit, and the join is bounded to 500 ms so the UI thread never waits longer.
        cameraManager.stopPreview();
        Message msgQuit = Message.obtain(decodeThread.getHandler(), R.id.mlkit_icr_quit);
        msgQuit.sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            SmartLog.e(TAG, "failed to decode message:" + e.getMessage());
        }
        // Drops any result messages still queued so none reaches the activity after decoding
        // stops.
        removeMessages(R.id.mlkit_icr_decode_succeeded);
        removeMessages(R.id.mlkit_icr_decode_failed);
        removeMessages(R.id.mlkit_icr_rec_failed);
        removeMessages(R.id.mlkit_icr_decode_sideError);
    }

    /**
     * requestFocus
     */
    public void requestFocus() {
        cameraManager.requestFocus(1000);
    }

    /**
     * startPreview
     */
    public void restartPreview() {
        cameraManager.startPreview();
        // Each call asks for one frame. Further frames are requested only when a decode_failed
        // message arrives, which makes a one-frame-at-a-time loop.
        cameraManager.requestPreviewFrame();
        requestFocus();
    }

    @Override
    public void handleMessage(Message message) {
        // Succeeded and rec_failed carry an MLCnIcrCaptureResult in obj; sideError carries the
        // side code in arg1; decode_failed just asks for the next frame.
        int id = message.what;
        CaptureActivity activity = (CaptureActivity) contextRef.get();
        if (id == R.id.mlkit_icr_decode_succeeded) {
            activity.finishWithSuccess((MLCnIcrCaptureResult) message.obj);
        } else if (id == R.id.mlkit_icr_decode_failed) {
            cameraManager.requestPreviewFrame();
        } else if (id == R.id.mlkit_icr_rec_failed) {
            activity.finishWithFailure((MLCnIcrCaptureResult) message.obj);
        } else if (id == R.id.mlkit_icr_decode_sideError) {
            activity.onDecodeError(message.arg1);
        }
    }
}
