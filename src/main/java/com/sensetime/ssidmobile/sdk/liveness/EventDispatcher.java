/*
 * Relays events from a LivenessDetector to the app's liveness, colour and online-data listeners on
 * the main thread. Each dispatch method captures its arguments in a Runnable, either an inline one
 * or a small task class such as ModeTask or FrameTask, and posts it to mainHandler. The task reads
 * the current listener only when it runs, not when it is posted. release clears the listeners and
 * the detector, so tasks still pending after it deliver nothing.
 */
package com.sensetime.ssidmobile.sdk.liveness;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sensetime.ssidmobile.sdk.liveness.constants.STLivenessStage;
import com.sensetime.ssidmobile.sdk.liveness.model.Location;
import com.sensetime.ssidmobile.sdk.liveness.model.STResult;
import com.sensetime.ssidmobile.sdk.liveness.model.STResultImage;
import com.sensetime.ssidmobile.sdk.liveness.model.STSignedData;

public class EventDispatcher {

    /**
     * Written by the setters and release on the caller's thread and read by posted tasks on the
     * main thread; volatile makes those writes visible there.
     */
    public volatile OnLivenessListener livenessListener;

    /**
     * Bound to the main looper, so every listener call made through a dispatch method runs on the
     * main thread, whatever thread called the dispatch method.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public volatile OnColorListener colorListener;

    public volatile OnOnlineDataSourceListener onlineDataSourceListener;

    /**
     * Not volatile, unlike the listeners; FrameTask reads it on the main thread and skips the
     * upload once release has cleared it.
     */
    public LivenessDetector detector;

    /**
     * The context argument is neither stored nor used.
     */
    public void attach(Context context, LivenessDetector detector) {
        this.detector = detector;
        // Attaches itself to the detector: without it setColorListener/setOnlineDataSource fail
        // and no event reaches the listeners.
        detector.attach(this);
    }

    public void dispatchInit(int code) {
        mainHandler.post(new ModeTask(this, code));
    }

    /**
     * Colour update: the colour, its index and the number of colours.
     */
    public void dispatchColor(int color, int index, int count) {
        mainHandler.post(new ImageTask(this, color, index, count));
    }

    public void dispatchFaceStatus(int status) {
        mainHandler.post(new StateTask(this, status));
    }

    public void dispatchFaceCount(final int count) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Copying the field into a local first means a release landing between the null
                // check and the call cannot cause a null dereference.
                OnLivenessListener listener = livenessListener;
                if (listener != null) {
                    listener.onUpdateFaceCount(count);
                }
            }
        });
    }

    public void setLivenessListener(OnLivenessListener listener) {
        livenessListener = listener;
    }

    public void setOnlineDataSourceListener(OnOnlineDataSourceListener listener) {
        onlineDataSourceListener = listener;
    }

    public void setColorListener(OnColorListener listener) {
        colorListener = listener;
    }

    public void dispatchTracker(Location[] locations) {
        mainHandler.post(new LocationsTask(this, locations));
    }

    public void dispatchFinish() {
        mainHandler.post(new StopTask(this));
    }

    /**
     * Colour start.
     */
    public void dispatchColorStart() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnColorListener listener = colorListener;
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
    }

    /**
     * Motion status goes through ProgressTask, so it reaches the same onUpdateStage callback as
     * dispatchStage.
     */
    public void dispatchMotionStatus(int stage) {
        mainHandler.post(new ProgressTask(this, stage));
    }

    public void dispatchOnline(byte[] frame) {
        mainHandler.post(new FrameTask(this, frame));
    }

    public void dispatchStage(@STLivenessStage final int stage) {
        // Checked both before posting and again inside run: with no listener now, nothing is
        // queued, and a listener cleared before the task runs is skipped as well.
        if (livenessListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OnLivenessListener listener = livenessListener;
                    if (listener != null) {
                        listener.onUpdateStage(stage);
                    }
                }
            });
        }
    }

    public void dispatchResult(final STResult result, final STResultImage image, final STResultImage cropImage, final STResultImage[] images, final STSignedData signedData) {
        if (livenessListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OnLivenessListener listener = livenessListener;
                    if (listener != null) {
                        listener.onResult(result, image, cropImage, images, signedData);
                    }
                }
            });
        }
    }

    /**
     * Unlike dispatchResult, this always posts and builds the STResult from the bare code, so code
     * 5 reaches onResult as new STResult(5) with the images alongside.
     */
    public void dispatchImages(final int code, final STResultImage image, final STResultImage cropImage, final STResultImage[] images, final STSignedData signedData) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnLivenessListener listener = livenessListener;
                if (listener != null) {
                    listener.onResult(new STResult(code), image, cropImage, images, signedData);
                }
            }
        });
    }

    /**
     * Releases the listeners and the detector.
     */
    public void release() {
        // Tasks already queued on the main handler read these fields only when they run, so after
        // this they deliver nothing.
        livenessListener = null;
        colorListener = null;
        onlineDataSourceListener = null;
        detector = null;
    }
}
