/*
 * Public entry point of the liveness SDK. A static block tries to load the llvmliveness library
 * once. init validates the config and wires a new LivenessDetector to an EventDispatcher, which
 * carries callbacks to the app listener. The other instance methods forward to that detector. The
 * public setters and start, stop and restart throw IllegalStateException until init has created
 * the detector, while input drops frames quietly in that state.
 */
package com.sensetime.ssidmobile.sdk.liveness;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import com.sensetime.ssidmobile.sdk.liveness.constants.STDetectorMode;
import com.sensetime.ssidmobile.sdk.liveness.constants.STImageOrientation;
import com.sensetime.ssidmobile.sdk.liveness.constants.STPixelFormat;
import com.sensetime.ssidmobile.sdk.liveness.model.STException;
import com.sensetime.ssidmobile.sdk.liveness.model.config.ColorConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.DefakeConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.DetectorConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.LivenessConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.MotionConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.OnlineConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.QualityConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.SilentConfig;

public class STLiveness {

    // Declared before the static block that loads the library, so a successful load is not reset
    // to false afterwards.
    public static boolean isLoadLLVM;

    static {
        loadLLVM();
    }

    /**
     * Once a load has succeeded, this returns the cached flag without loading again. An
     * UnsatisfiedLinkError is swallowed and leaves the flag false, so a later call retries the
     * load; other throwables propagate.
     */
    public static boolean loadLLVM() {
        if (!isLoadLLVM) {
            try {
                // The engine's libraries cannot load on the JVM: the stand-in engine takes the load.
                SsidLivenessJni.loadLibrary("llvmliveness");
                isLoadLLVM = true;
            } catch (UnsatisfiedLinkError e) {
            }
        }
        return isLoadLLVM;
    }

    public LivenessDetector mLivenessDetector;

    public EventDispatcher mEventDispatcher;

    public STLiveness() {
        this.mEventDispatcher = new EventDispatcher();
    }

    public void init(Context context, DetectorConfig config, OnLivenessListener listener) {

        // Checks LivenessDetector's own loaded flag, not isLoadLLVM. When it is false, the
        // listener gets unsupportedArch and no detector is created, so the setters keep throwing.
        if (!LivenessDetector.sLibraryLoaded) {
            listener.onInit(ResultCodes.unsupportedArch);
            return;
        }
        // A config that fails check reports the exception's code and message through onInit,
        // called directly on the calling thread rather than through the dispatcher. The listener
        // must be non-null on both early-return paths.
        try {
            config.check();
        } catch (STException e) {
            e.printStackTrace();
            listener.onInit(ResultCodes.toResult(e.getCode(), e.getLocalizedMessage()));
            return;
        }
        // The listener is set on the dispatcher before detector.init, so any event the detector
        // dispatches during init already finds it.
        mLivenessDetector = new LivenessDetector();
        mEventDispatcher.attach(context, mLivenessDetector);
        mEventDispatcher.setLivenessListener(listener);
        mLivenessDetector.init(context, config);
    }

    public void setOnlineDataSource(OnOnlineDataSourceListener listener) {
        if (mLivenessDetector == null) {
            throw new IllegalStateException("Please call init(...) first.");
        }
        mLivenessDetector.setOnlineDataSource(listener);
    }

    public void start() {
        if (mLivenessDetector == null) {
            throw new IllegalStateException("Please call init(...) first.");
        }
        mLivenessDetector.startLiveness();
    }

    public void stop() {
        if (mLivenessDetector == null) {
            throw new IllegalStateException("Please call init(...) first.");
        }
        mLivenessDetector.stop();
    }

    public void restart() {
        if (mLivenessDetector == null) {
            throw new IllegalStateException("Please call init(...) first.");
        }
        mLivenessDetector.restart();
    }

    /**
     * The dispatcher is released first, so callbacks still queued on the main thread find no
     * listener. Both references are then nulled, so a second destroy does nothing and the guarded
     * methods throw again.
     */
    public void destroy() {

        if (mEventDispatcher != null) {
            mEventDispatcher.release();
            mEventDispatcher = null;
        }
        if (mLivenessDetector != null) {
            mLivenessDetector.destroy();
            mLivenessDetector = null;
        }
    }

    /**
     * Static, so it can be called before any instance exists or before init; it goes straight to
     * LivenessDetector.
     */
    public static void setLogger(OnLogsListener listener) {
        LivenessDetector.setLogger(listener);
    }

    /**
     * Frames passed in before init or after destroy are dropped without error, unlike the guarded
     * setters, which throw.
     */
    public void input(byte[] frame, @STPixelFormat int format, int width, int height, @STImageOrientation int orientation) {
        if (mLivenessDetector != null) {
            mLivenessDetector.input(frame, format, width, height, orientation);
        }
    }

    public static String getVersion() {
        return "3.3.2";
    }

    public void setColorConfig(ColorConfig config) {
        if (mLivenessDetector == null) {
            throw new IllegalStateException("Please call init(...) first.");
        }
        mLivenessDetector.setColorConfig(config);
    }

    public void setColorListener(OnColorListener listener) {
        if (mLivenessDetector == null) {
            throw new IllegalStateException("Please call init(...) first.");
        }
        mLivenessDetector.setColorListener(listener);
    }

    public void setDefakeConfig(DefakeConfig config) {
        if (mLivenessDetector == null) {
            throw new IllegalStateException("Please call init(...) first.");
        }
        mLivenessDetector.setDefakeConfig(config);
    }

    public void setDetectorMode(@STDetectorMode int mode) {
        if (mLivenessDetector == null) {
            throw new IllegalStateException("Please call init(...) first.");
        }
        mLivenessDetector.setDetectorMode(mode);
    }

    public void setLivenessConfig(LivenessConfig config) {
        if (mLivenessDetector == null) {
            throw new IllegalStateException("Please call init(...) first.");
        }
        mLivenessDetector.setLivenessConfig(config);
    }

    public void setOnlineConfig(OnlineConfig config) {
        if (mLivenessDetector == null) {
            throw new IllegalStateException("Please call init(...) first.");
        }
        mLivenessDetector.setOnlineConfig(config);
    }

    public void setQualityConfig(QualityConfig config) {
        if (mLivenessDetector == null) {
            throw new IllegalStateException("Please call init(...) first.");
        }
        mLivenessDetector.setQualityConfig(config);
    }

    public void setSilentConfig(SilentConfig config) {
        if (mLivenessDetector == null) {
            throw new IllegalStateException("Please call init(...) first.");
        }
        mLivenessDetector.setSilentConfig(config);
    }

    public void setMotionConfig(MotionConfig config) {
        if (mLivenessDetector == null) {
            throw new IllegalStateException("Please call init(...) first.");
        }
        mLivenessDetector.setMotionConfig(config);
    }

    private void setLivenessOutput(String outputPath) {
        // Adds a trailing slash only when one is missing: "out" becomes "out/" and "out/" stays as
        // it is. An empty or null path passes through unchanged, since TextUtils.isEmpty is true
        // for both.
        outputPath = (TextUtils.isEmpty(outputPath) || outputPath.endsWith("/")) ? outputPath : (outputPath + "/");
        mLivenessDetector.setLivenessOutput(outputPath);
    }

    public void setTargetRect(Rect rect) {
        if (mLivenessDetector == null) {
            throw new IllegalStateException("Please call init(...) first.");
        }
        // Passes the rect's edges in the order left, top, right, bottom; a null rect throws
        // NullPointerException.
        mLivenessDetector.setTargetRect(rect.left, rect.top, rect.right, rect.bottom);
    }
}
