/*
 * Loads a recognition decoder by reflection and forwards detection to it. The implementation class
 * name comes from a JSON asset chosen by the static configSuffix, and getInstance keeps one object
 * per suffix in the static map. detect initialises the delegate on first use, downscales large
 * bitmaps, packs the frame into a parcel and calls the delegate; releaseDecoder destroys it and
 * clears the flag so the next detect initialises again. initDecoder, detect, destroyDecoder and
 * releaseDecoder are synchronized on the instance.
 */
package com.huawei.icrsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.huawei.hms.common.Preconditions;
import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.ml.common.card.icr.IRemoteIcrDecoderDelegate;
import com.huawei.hms.ml.common.card.icr.IcrDetectorFrameParcel;
import com.huawei.hms.ml.common.card.icr.IcrDetectorOptionsParcel;
import com.huawei.hms.ml.common.card.icr.IcrDetectorParcel;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlsdk.common.MLApplication;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RemoteIcrDecoder.
 *
 */
public class RemoteIcrDecoder {

    private static final String TAG = "MLICR_SDK_RemoteIcrDecoder";

    /**
     * Read only by detect, where values below 1500 select the smaller downscale base.
     */
    public static long screenSize;

    /**
     * Keyed by configSuffix; HashMap accepts a null key, so getInstance also works before any
     * suffix is set.
     */
    public static HashMap<String, RemoteIcrDecoder> instances = new HashMap<>();

    /**
     * Static, so setConfigSuffix on any instance changes which instance getInstance returns and
     * which asset every later readDecoderImplName opens.
     */
    public static String configSuffix;

    public IRemoteIcrDecoderDelegate.Stub decoderDelegate;

    public boolean initialized = false;

    /**
     * Return the instance for the current config suffix.
     *
     * @return the instance for the current config suffix.
     */
    public static RemoteIcrDecoder getInstance() {
        if (!instances.containsKey(configSuffix)) {
            RemoteIcrDecoder instance = new RemoteIcrDecoder(configSuffix);
            instances.put(configSuffix, instance);
            return instance;
        }

        return instances.get(configSuffix);
    }

    public RemoteIcrDecoder() {
    }

    public RemoteIcrDecoder(String suffix) {
    }

    /**
     * readDecoderImplName
     *
     * @return readDecoderImplName
     */
    public String readDecoderImplName() {
        SmartLog.i(TAG, "reflection-configuration-" + configSuffix + ".json");
        // Read the decoder implementation class name from the reflection-configuration-<suffix>.json asset.
        String implName = "";
        AssetManager assetManager = MLApplication.getInstance().getAppContext().getAssets();
        BufferedReader reader = null;
        InputStreamReader inputReader = null;
        String jsonConfigurationFileName = "reflection-configuration-" + configSuffix + ".json";
        StringBuilder stringBuilder = new StringBuilder();
        try {
            inputReader = new InputStreamReader(assetManager.open(jsonConfigurationFileName), "UTF-8");
            reader = new BufferedReader(inputReader);
            String line = null;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException err) {
            // A missing asset is only logged; the builder stays empty, the JSON parse below then
            // fails and the method returns an empty name.
            SmartLog.e(TAG, "getJsonString failed");
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputReader != null) {
                    inputReader.close();
                }
            } catch (IOException e) {
                SmartLog.e(TAG, "reader.close failed");
            }
        }
        try {
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            // getString throws JSONException when the key is absent, which also ends in an empty
            // name.
            implName = jsonObject.getString("icrDecoderImpl");
        } catch (JSONException e) {
            // an unreadable configuration leaves the name empty
        }
        if(implName.isEmpty()) {
          SmartLog.i(TAG,"Failed to get reflection  classpath");
          return implName;
        }else return implName;
    }

    /**
     * setConfigSuffix
     *
     * @param suffix Input information
     */
    public void setConfigSuffix(String suffix) {
        this.configSuffix = suffix;
    }

    /**
     * The named class needs an accessible no-argument constructor; lookup or instantiation
     * failures are logged and give null, while a class that is not a Stub throws
     * ClassCastException out of this method.
     */
    public final IRemoteIcrDecoderDelegate.Stub createDelegate(String className) {
        IRemoteIcrDecoderDelegate.Stub impl = null;
        try {
            Class clazz = Class.forName(className);
            impl = (IRemoteIcrDecoderDelegate.Stub) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            SmartLog.e(TAG, "ClassNotFoundException:" + e);
        } catch (IllegalAccessException e) {
            SmartLog.e(TAG, "IllegalAccessException:" + e);
        } catch (InstantiationException e) {
            SmartLog.e(TAG, "InstantiationException:" + e);
        }
        return impl;
    }

    /**
     * initDecoder
     *
     * @param ctx                 context
     * @param optionsParcel Input information
     * @return initDecoder
     */
    public synchronized int initDecoder(Context ctx, IcrDetectorOptionsParcel optionsParcel) {
        SmartLog.i(TAG, "initial IS_REMOVED_DYNAMIC is true");
        int ret;
        try {
            // An empty or unknown name makes createDelegate return null, so initial throws
            // NullPointerException and the catch turns it into -1.
            decoderDelegate = createDelegate(readDecoderImplName());
            ret = decoderDelegate.initial(ObjectWrapper.wrap(ctx), optionsParcel);
            // Only 0 sets the flag here; any other code is returned to the caller unchanged.
            if (ret == 0) {
                //如果初始化成功，则表示initialized为true
                initialized = true;
            }
        } catch (Exception e) {
            SmartLog.d(TAG, "initial Exception e: " + e);
            ret = -1;
        } catch (Throwable e) {
            SmartLog.d(TAG, "initial Throwable e: " + e);
            ret = -1;
        }
        return ret;
    }

    /**
     * detect
     *
     * @param ctx         context
     * @param bundle      Input information
     * @param frame       Input information
     * @param optionParcel Input information
     * @return detect
     */
    public synchronized IcrDetectorParcel detect(Context ctx, Bundle bundle, MLFrame frame,
            IcrDetectorOptionsParcel optionParcel) {
        // Any non-negative return marks the decoder ready here, so a positive code from initial
        // also counts as initialised in detect.
        if (!initialized) {
            if (initDecoder(ctx, optionParcel) >= 0) {
                initialized = true;
            }
        }
        if (!initialized) {
            return null;
        }
        SmartLog.i(TAG, "detect IS_REMOVED_DYNAMIC is true");
        IcrDetectorParcel icrDetectorParcel = null;
        IcrDetectorFrameParcel pbFrame;
        Bitmap input = frame.readBitmap();
        int mode = frame.getRecMode();
        if(input != null) {
            // The shorter bitmap side is divided by 720, or by 1080 when screenSize is 1500 or
            // more. Example: a 2160x3840 bitmap with screenSize 2000 gives 2160 / 1080 = 2, so it
            // is scaled to 1080x1920; a shorter side at or below the base leaves the bitmap
            // unchanged.
            float sizeX = 1.0F * Math.min(input.getWidth(), input.getHeight()) /
                ((screenSize < 1500) ? 720 : 1080);
            double scale = (sizeX >= 1.0F) ? sizeX : 1.0F;
            if (scale > 1) {
                input = Bitmap.createScaledBitmap(input, (int) (input.getWidth() / scale),
                    (int) (input.getHeight() / scale), true);
            }
        }
        ByteBuffer byteBuffer = frame.getByteBuffer();
        // Checked after the bitmap read, so a frame without a bitmap must carry a byte buffer or
        // this precondition fails.
        Preconditions.checkState(!(input == null && byteBuffer == null),
            "bitmap and byteBuffer can't be empty at the same time");
        MLFrame.Property property = frame.acquireProperty();
        MLFrame.Property.Ext ext = frame.acquireProperty().getExt();
        // byteBuffer.array() needs an array-backed, writable buffer; the bitmap here may be the
        // downscaled one, while width and height come from the frame property.
        pbFrame = new IcrDetectorFrameParcel.Builder()
            .setBytes(byteBuffer == null ? null : byteBuffer.array())
            .setBitmap(input)
            .setFormat(mode)
            .setRect(ext.getRect())
            .setWidth(property.getWidth())
            .setHeight(property.getHeight())
            .setRotation(property.getQuadrant()).build();

        try {
            // Call the method in AIDL
            icrDetectorParcel = decoderDelegate.detect(bundle, pbFrame, optionParcel);
        } catch (Exception e) {
            SmartLog.d(TAG, "detect Exception  e: " + e);
        }
        return icrDetectorParcel;
    }

    /**
     * destroyDecoder
     *
     * @param ctx context
     * @return destroyDecoder
     */
    public synchronized int destroyDecoder(Context ctx) {
        SmartLog.i(TAG, "destroy IS_REMOVED_DYNAMIC is true");
        int ret;
        try {
            // If initialisation never produced a delegate, this call throws and -1 is returned.
            ret = decoderDelegate.destroy();
        } catch (Exception e) {
            SmartLog.d(TAG, "destroy Exception e: " + e);
            ret = -1;
        } catch (Throwable e) {
            SmartLog.d(TAG, "destroy Throwable e: " + e);
            ret = -1;
        }
        return ret;
    }

    /**
     * warmUp
     *
     * @param ctx context
     */
    public synchronized void warmUp(Context ctx) {
    }

    /**
     * releaseDecoder
     *
     * @param ctx context
     */
    public synchronized void releaseDecoder(Context ctx) {
        // Destroy is attempted only when initialised, and the flag is cleared whatever
        // destroyDecoder returns, so a later detect creates a new delegate.
        if (initialized) {
            destroyDecoder(ctx);
            initialized = false;
        }
    }
}
