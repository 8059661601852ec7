package com.huawei.hms.mlplugin.card.bcr;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlplugin.card.bcr.common.CustomInfo;

import java.lang.ref.WeakReference;

/** Creates the decoding business thread that processes and parses frame data at the same time.
 *It is the subordinate receiving end of the camera thread, which is used to receive
 * the camera frame and drive the decoding for directional.
 */
public class CaptureHandler extends Handler {
    /**
     * Log tag used by SmartLog in this class.
     */
    public static final String TAG = "CaptureHandler";

    public final ResultCallback resultCallback;
    public final CameraManager cameraManager;

    /**
     * Held weakly so this handler does not keep the context alive; get() may return null once it
     * is collected.
     */
    public final WeakReference<Context> contextRef;

    public DecodeThread decodeThread;

    public CardDetector cardTypeDetector;

    public CustomInfo customInfo;

    /**
     * Sets the Handler object and initializes other objects.
     *
     * @param cameraManager The CameraManager API is the major camera interface.
     * @param resultCallback Calls back the processing results.
     * @param rule on-sn-code-size-rule feedback result to call back the processing results.
     */
    public CaptureHandler(Context context, CameraManager cameraManager,
            ResultCallback resultCallback, CustomInfo customInfo,
            CustomView.OnSnCheckRule rule) {
        this.cameraManager = cameraManager;
        this.contextRef = new WeakReference<>(context);
        this.resultCallback = resultCallback;
        this.customInfo = customInfo;
        this.cardTypeDetector = new CardDetector(context, cameraManager, customInfo, rule);
    }

    /**
     * Starts the DecodeThread. The created DecodeThread is used to process and parse frame data at the same time.
     * Starts the camera and calls the camera thread processing for directional for preview and focusing.
     *
     */
    public void startDecoding() {
        // The decode thread needs this handler to post results back, and the detector must be
        // attached before start().
        decodeThread = new DecodeThread(contextRef.get(), this);
        decodeThread.setDetector(cardTypeDetector);
        decodeThread.start();
        // Frames go to the decode thread only once it has started, then preview begins and asks
        // for the first frame.
        cameraManager.setFrameCallback(new PreviewFrameCallback(decodeThread));
        restartPreview();
    }

    /**
     * Stops the DecodeThread and stops the camera thread.
     *
     */
    public void stopDecoding() {
        // Preview stops before the quit message so no new frames reach a thread that is shutting
        // down.
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.mlkit_bcr_quit).sendToTarget();
        try {
            // Wait at most half a second for the decode thread to finish
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            SmartLog.e(TAG, "InterruptedException e = " + e.getMessage());
        }
        // Results already queued are dropped so nothing is delivered after stopping.
        removeMessages(R.id.mlkit_bcr_decode_succeeded);
        removeMessages(R.id.mlkit_bcr_decode_failed);
        removeMessages(R.id.mlkit_bcr_rec_failed);
    }

    /**
     * Indicates that focusing is requested.
     *
     */
    public void focusCamera() {
        // 1000 is handed to requestFocus as its delay argument.
        int DELAYED_TIME = 1000;
        cameraManager.requestFocus(DELAYED_TIME);
    }

    /**
     * Starts to preview after stop to preview.
     *
     */
    public void restartPreview() {
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame();
        focusCamera();
    }

    /**
     * Process the received messages.
     *
     * @param message Messages are sent from DecodeThread.
     */
    @Override
    public void handleMessage(Message message) {
        int messageId = message.what;
        if (messageId == R.id.mlkit_bcr_decode_succeeded) {
            // Custom mode reports through the callback, with SN or card results chosen by detector
            // type 1; otherwise the hosting CaptureActivity gets the result.
            if (customInfo.mIsCustom) {
                if (cardTypeDetector.getType() == MLBcrCaptureConfig.TYPE_SN) {
                    resultCallback.onSnResult((MLSnCaptureResult) message.obj);
                } else {
                    resultCallback.onCardResult((MLBcrCaptureResult) message.obj);
                }
            } else {
                // This assumes the context is a CaptureActivity that is still alive; a collected
                // reference would give null here.
                CaptureActivity activity = (CaptureActivity) contextRef.get();
                activity.finishWithSuccess((MLBcrCaptureResult) message.obj);
            }
        } else if (messageId == R.id.mlkit_bcr_decode_failed) {
            // After a failed decode, one more preview frame is requested so scanning goes on.
            cameraManager.requestPreviewFrame();
        } else if (messageId == R.id.mlkit_bcr_rec_failed) {
            if (customInfo.mIsCustom) {
                resultCallback.onCardResult((MLBcrCaptureResult) message.obj);
            } else {
                CaptureActivity activity = (CaptureActivity) contextRef.get();
                activity.finishWithFailure((MLBcrCaptureResult) message.obj);
            }
        }
    }
}
