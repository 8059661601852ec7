/*
 * Sits between callers and IcrEngineDelegate and turns engine failures into RemoteException.
 * initEngine must run first, because recognize and unloadModel both use the engine field it
 * creates. recognize maps the options parcel to a country code and a card side before delegating.
 */
package com.huawei.hms.mlkit.icr.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.huawei.hms.ml.common.card.icr.IcrDetectorOptionsParcel;

public class IcrRecognizer {
    public IcrEngineDelegate engine = null;

    public void initEngine(Context context) throws RemoteException {
        engine = new IcrEngineDelegate();
        if (!engine.initialize(context)) {
            throw new RemoteException("Load so failed.");
        }
    }

    public IcrResult recognize(Bitmap bitmap, IcrDetectorOptionsParcel parcel, boolean isPassport) {
        if (bitmap == null) {
            return new IcrResult();
        }
        // Without a parcel, the defaults are country code 1 and the front side; any sideType other
        // than exactly "FRONT" selects the back.
        int countryCode = 1;
        boolean isFront = true;
        if (parcel != null) {
            countryCode = CountryCodeMapper.map(parcel.countryCode);
            isFront = "FRONT".equals(parcel.sideType);
        }
        return engine.recognize(bitmap, countryCode, isFront, isPassport);
    }

    public boolean unloadModel() throws RemoteException {
        int ret = engine.unloadModel();
        // Any nonzero code throws, including -1, which the delegate returns when no model is
        // loaded.
        if (ret != 0) {
            throw new RemoteException("Unload icr Model failed.");
        }
        return true;
    }
}
