/*
 * Wraps a single IcrRecognizer behind an initialized flag and turns its raw text array into an
 * IcrDetectorParcel. initialize must run before decode, since decode returns null while
 * uninitialized. The layout of the result is chosen by the array length: seven entries fill
 * identity-card fields and three fill authority and validity fields. release clears the flag and
 * unloads the model, so a later initialize builds a fresh recognizer.
 */
package com.huawei.hms.mlkit.icr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.huawei.hms.ml.common.card.icr.IcrDetectorOptionsParcel;
import com.huawei.hms.ml.common.card.icr.IcrDetectorParcel;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlkit.icr.impl.IcrRecognizer;
import com.huawei.hms.mlkit.icr.impl.IcrResult;

public class IcrDecoderFacade {
    public IcrRecognizer decoder;
    public boolean initialized;

    /**
     * Holds the process-wide facade that the static getInstance returns, so every caller shares
     * one recognizer and one initialized flag.
     */
    public static final class IcrDecoderFacadeHolder {
        public static IcrDecoderFacade INSTANCE = new IcrDecoderFacade(null);

        public static IcrDecoderFacade get() {
            return INSTANCE;
        }
    }

    public static IcrDecoderFacade getInstance() {
        return IcrDecoderFacadeHolder.get();
    }

    /**
     * Safe to call repeatedly, because the engine is created and loaded only on the first call
     * after construction or release. It always returns 0, and engine failures surface only as a
     * thrown RemoteException.
     */
    public int initialize(Context context) throws RemoteException {
        if (!this.initialized) {
            this.decoder = new IcrRecognizer();
            this.decoder.initEngine(context);
            this.initialized = true;
        }
        return 0;
    }

    public IcrDecoderFacade() {
        this.initialized = false;
    }

    public IcrDecoderFacade(IcrPlaceholder icrPlaceholder) {
        this();
    }

    /**
     * The flag is cleared before unloading. Even when unloadModel fails and -1 is returned, the
     * facade counts as uninitialized and the next initialize starts over. Releasing when not
     * initialized returns 0 and does nothing.
     */
    public int release() throws RemoteException {
        if (this.initialized) {
            this.initialized = false;
            if (this.decoder.unloadModel()) {
                return 0;
            } else {
                return -1;
            }
        }
        return 0;
    }

    /**
     * isPassport is passed straight through to the recognizer. The returned parcel comes from
     * parseResult. Null means initialize has not run, or release has run since.
     */
    public IcrDetectorParcel decode(Bitmap bitmap, IcrDetectorOptionsParcel icrDetectorOptionsParcel, boolean isPassport) {
        if (this.initialized) {
            return parseResult(this.decoder.recognize(bitmap, icrDetectorOptionsParcel, isPassport), icrDetectorOptionsParcel);
        }
        return null;
    }

    /**
     * A null array, or any length other than 7 or 3, yields a parcel with none of the text fields
     * set, not null.
     */
    private IcrDetectorParcel parseResult(IcrResult icrResult, IcrDetectorOptionsParcel icrDetectorOptionsParcel) {
        IcrDetectorParcel icrDetectorParcel = new IcrDetectorParcel();
        String[] texts = icrResult.texts;
        if (texts != null && texts.length == 7) {
            fillIdCardFields(icrDetectorParcel, icrResult, icrDetectorOptionsParcel);
        } else {
            if (texts != null && texts.length == 3) {
                fillVisaFields(icrDetectorParcel, icrResult, icrDetectorOptionsParcel);
            }
        }
        return icrDetectorParcel;
    }

    /**
     * Expects seven entries: six text fields in fixed order, then a numeric status at index 6.
     */
    private void fillIdCardFields(IcrDetectorParcel icrDetectorParcel, IcrResult icrResult, IcrDetectorOptionsParcel icrDetectorOptionsParcel) {
        String[] texts = icrResult.texts;
        icrDetectorParcel.name = texts[0];
        icrDetectorParcel.sex = texts[1];
        icrDetectorParcel.nation = texts[2];
        icrDetectorParcel.birthday = texts[3];
        icrDetectorParcel.address = texts[4];
        icrDetectorParcel.idNum = texts[5];
        try {
            // If the status text is not an integer, the error is logged and retCode keeps the
            // value the new parcel started with. The sideType check below then uses that value.
            icrDetectorParcel.retCode = Integer.parseInt(texts[6]);
        } catch (NumberFormatException e) {
            SmartLog.e("NativeDecode", "Error===>" + e.getMessage());
        }
        if (icrDetectorParcel.retCode == 0) {
            // sideType is set to 1 only on status 0. For example, texts[6] of "0" gives sideType
            // 1, while "3" leaves sideType unset but still copies every text field and the bitmap.
            icrDetectorParcel.sideType = 1;
        }
        icrDetectorParcel.cardBitmap = icrResult.bitmap;
    }

    /**
     * Expects three entries: authority, validity and a numeric status at index 2. A status of 0
     * marks sideType 2, and parse failures are handled as in fillIdCardFields.
     */
    private void fillVisaFields(IcrDetectorParcel icrDetectorParcel, IcrResult icrResult, IcrDetectorOptionsParcel icrDetectorOptionsParcel) {
        String[] texts = icrResult.texts;
        icrDetectorParcel.authority = texts[0];
        icrDetectorParcel.validDate = texts[1];
        try {
            icrDetectorParcel.retCode = Integer.parseInt(texts[2]);
        } catch (NumberFormatException e) {
            SmartLog.e("NativeDecode", "Error===>" + e.getMessage());
        }
        if (icrDetectorParcel.retCode == 0) {
            icrDetectorParcel.sideType = 2;
        }
        icrDetectorParcel.cardBitmap = icrResult.bitmap;
    }
}
