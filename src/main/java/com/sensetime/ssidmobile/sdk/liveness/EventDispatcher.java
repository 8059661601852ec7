package com.sensetime.ssidmobile.sdk.liveness;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sensetime.ssidmobile.sdk.liveness.constants.STLivenessStage;
import com.sensetime.ssidmobile.sdk.liveness.model.Location;
import com.sensetime.ssidmobile.sdk.liveness.model.STResult;
import com.sensetime.ssidmobile.sdk.liveness.model.STResultImage;
import com.sensetime.ssidmobile.sdk.liveness.model.STSignedData;

/**
 * The listener fields are volatile because they are written and read on different threads;
 * listener callbacks are posted to the main looper.
 */
public class EventDispatcher {

    public volatile OnLivenessListener livenessListener;

    /**
     * Bound to the main looper at construction, so every posted dispatch runs on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public volatile OnColorListener colorListener;

    public volatile OnOnlineDataSourceListener onlineDataSourceListener;

    public LivenessDetector detector;

    public native void a(Context context, LivenessDetector detector);

    public native void a(int mode);

    public native void a(int width, int height, int yDataLength);

    public native void b(int orientation);

    public native void c(int flag);

    public native void a(OnLivenessListener listener);

    public native void a(OnOnlineDataSourceListener listener);

    public native void a(OnColorListener listener);

    public native void a(Location[] locations);

    public native void a();

    public native void b();

    public native void d(int action);

    public native void a(byte[] frame);

    /**
     * If no listener is set at call time, the stage is dropped rather than queued for later.
     */
    public void dispatchStage(@STLivenessStage final int stage) {
        if (livenessListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public native void run();
            });
        }
    }

    /**
     * Same null-listener rule as dispatchStage: without a listener the result is discarded.
     */
    public void dispatchResult(final STResult result, final STResultImage image, final STResultImage dsImage, final STResultImage[] extraImg, final STSignedData signedData) {
        if (livenessListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public native void run();
            });
        }
    }

    public void dispatchImages(int stage, final STResultImage image, final STResultImage dsImage, final STResultImage[] extraImg, final STSignedData signedData) {
        // Unlike the other dispatch methods, this posts even when no listener is set.
        mainHandler.post(new Runnable() {
            @Override
            public native void run();
        });
    }

    public native void c();
}
