/*
 * Wraps the IdCardRecogeOCR engine for card recognition. initialize stores the context, loads the
 * library, and then loads the model: loadModel reads three assets into direct buffers through
 * loadModelsFromAssets and hands them to loadSixModel. The loaded flag and the context are the
 * shared state, and loadModel needs the context, so initialize must run before recognize or
 * loadModel. recognize loads the model first if none is loaded, scales the bitmap, and picks the
 * front or back recognition call by isFront.
 */
package com.huawei.hms.mlkit.icr.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.huawei.hms.ml.common.utils.SmartLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class IcrEngineDelegate {
    /**
     * Set only when a native load returns 0 and cleared only by a successful unload; it keeps
     * initialize and recognize from loading the model twice.
     */
    public boolean loaded = false;

    /**
     * Supplies the AssetManager that loadModel reads from; it stays null until initialize runs.
     */
    public Context context = null;

    public boolean initialize(Context context) {
        this.context = context;
        try {
            // The native library has no JVM build: its stand-in engine in stubs/ loads instead.
            IdCardRecogeOCR.loadLibrary();
            // The library (engine) is loaded on every call, but the model only when none is loaded;
            // a load result of 0 means success and sets loaded.
            if(loaded || loadModel() == 0) {
                return true;
            } else {
                SmartLog.e("IcrEngineDelegate", "failed to load model.");
                return false;
            }
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            SmartLog.e("IcrEngineDelegate", "failed to load native library: " + unsatisfiedLinkError.getMessage());
            return false;
        }
    }

    /**
     * Returns -1 without calling native code when no model is loaded; otherwise returns the native
     * unload code, and 0 clears loaded so that the next use loads the model again.
     */
    public int unloadModel() {
        int retCode = -1;
        if (loaded) {
            retCode = unloadModelSync();
            if (retCode == 0) {
                loaded = false;
            }
            SmartLog.i("IcrEngineDelegate", "unloadModel retCode: " + retCode);
        }
        return retCode;
    }

    public IcrResult recognize(Bitmap bitmap, int contryId, boolean isFront, boolean isPassport) {
        // A failed load returns an empty IcrResult before the bitmap is checked, so a call with a
        // null bitmap can still trigger a model load.
        if (!loaded && loadModel() != 0) {
            return new IcrResult();
        }
        if (bitmap == null) {
            return new IcrResult();
        }
        int m_width = bitmap.getWidth();
        int m_height = bitmap.getHeight();
        // The engine gets a fixed 640x640 copy plus the original, with the original size passed
        // separately: a 1280x800 card is squashed to 640x640 while 1280 and 800 go along as
        // m_width and m_height.
        Bitmap small_bitmap = Bitmap.createScaledBitmap(bitmap, 640, 640, true);
        String[] res = recognizeText(small_bitmap, bitmap, "", m_width, m_height, contryId, isFront, isPassport);
        if (res != null) {
            // The log reads the last array element as the return code, so this line expects the
            // native result array to be non-empty.
            SmartLog.i("IcrEngineDelegate", "recIdCard result.length: " + res.length + " retCode: "
                    + res[res.length - 1]);
            // The result holds the scaled 640x640 copy, not the original bitmap.
            return new IcrResult(res, small_bitmap);
        } else {
            return new IcrResult();
        }
    }

    public String[] recognizeText(Bitmap small_bitmap, Bitmap big_bitmap, String direction, int m_width, int m_height,
        int countryId, boolean isFront, boolean isPassport) {
        // rec_switch is always passed as true from here; isFront alone selects the front or back
        // engine call.
        return isFront ? runOCRTextCurveFront(small_bitmap, big_bitmap, direction, m_width, m_height, countryId, true,
            isPassport) : runOCRTextCurveBack(small_bitmap, big_bitmap, direction, m_width, m_height, countryId, true,
                isPassport);
    }

    public static String[] runOCRTextCurveFront(Bitmap smallbitmap, Bitmap bigBitmap,
        String direction, int m_width, int m_height, int countryId, boolean rec_switch,
        boolean isPassport) {
        return IdCardRecogeOCR.runOCRTextCurveFront(smallbitmap, bigBitmap, direction, m_width, m_height, countryId,
            rec_switch, isPassport);
    }

    public static String[] runOCRTextCurveBack(Bitmap smallbitmap, Bitmap bigBitmap,
        String direction, int m_width, int m_height, int countryId, boolean rec_switch,
        boolean isPassport) {
        return IdCardRecogeOCR.runOCRTextCurveBack(smallbitmap, bigBitmap, direction, m_width, m_height, countryId,
            rec_switch, isPassport);
    }

    public static int loadSixModel(ByteBuffer textBuffer, ByteBuffer detBuffer, ByteBuffer dictBuffer) {
        return IdCardRecogeOCR.loadSixModel(textBuffer, detBuffer, dictBuffer);
    }

    public static int unloadModelSync() {
        return IdCardRecogeOCR.unloadModelSync();
    }

    /**
     * Sizes a direct buffer from available() and copies the asset in 1 MiB chunks until read
     * returns -1. The buffer comes back with its position at the end of the data, not flipped. An
     * IOException from open or read yields null.
     */
    public static ByteBuffer readAssetToBuffer(AssetManager mgr, String name) {
        InputStream input;
        ByteBuffer buf;
        try {
            input = mgr.open(name);
            buf = ByteBuffer.allocateDirect(input.available());
            byte[] temp = new byte[1024 * 1024];
            int len;
            while ((len = input.read(temp)) >= 0) {
                buf.put(temp, 0, len);
            }
            input.close();
        } catch (IOException ioException) {
            return null;
        }
        return buf;
    }

    public int loadModelsFromAssets(AssetManager mgr, String direction, boolean isPassport) {

        // The buffers are read in this order and passed to loadSixModel in the same order; a null
        // from a failed read is passed on as is.
        ByteBuffer textBuffer = readAssetToBuffer(mgr, "ml-icr-text-detect.mslite");
        ByteBuffer detBuffer = readAssetToBuffer(mgr, "ml-icr-1.mslite");
        ByteBuffer dictBuffer = readAssetToBuffer(mgr, "ml-icr-char-table.bin");
        SmartLog.i("IcrEngineDelegate", "load model to buffer");
        return loadSixModel(textBuffer, detBuffer, dictBuffer);
    }

    /**
     * The context must already be set by initialize, otherwise getAssets is called on null and
     * throws.
     */
    public int loadModel() {
        boolean isPassport = true;
        int ret = loadModelsFromAssets(context.getAssets(), "", isPassport);
        SmartLog.i("IcrEngineDelegate", "resultCode: " + ret);
        if (ret == 0) {
            loaded = true;
        }
        return ret;
    }

}
