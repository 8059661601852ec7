/*
 * Serves the remote card-recognition interface. initial stores a context, builds an NV21 converter
 * and starts the shared IcrDecoderFacade. detect turns either a ready bitmap or an NV21 byte frame
 * into a bitmap, hands it to the facade and wraps the work in an analytics log. destroy reports
 * analytics and releases the facade. If detect is called before initial, the bitmap path gets null
 * from the facade and the byte path only logs the missing converter.
 */
package com.huawei.hms.mlkit.icr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.IObjectWrapper;
import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.ml.common.card.icr.IRemoteIcrDecoderDelegate;
import com.huawei.hms.ml.common.card.icr.IcrDetectorFrameParcel;
import com.huawei.hms.ml.common.card.icr.IcrDetectorOptionsParcel;
import com.huawei.hms.ml.common.card.icr.IcrDetectorParcel;
import com.huawei.hms.ml.common.utils.KeepOriginal;
import com.huawei.hms.ml.common.utils.NV21ToBitmapConverter1;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlkit.common.ha.HianalyticsLog;
import com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider;

@KeepOriginal
public class IcrDecoderImpl extends IRemoteIcrDecoderDelegate.Stub {
    public static final String TAG = "IcrDecoderImpl";
    public Context context = null;
    public NV21ToBitmapConverter1 converter;
    public HianalyticsLogProvider haProvider = null;
    public HianalyticsLog haLog = null;

    /**
     * Exposes the single instance returned by getInstance. The context, converter and analytics
     * fields on it are therefore shared by all callers.
     */
    public static final class IcrDecoderImplHolder {
        public static final IcrDecoderImpl INSTANCE = new IcrDecoderImpl();

        public static IcrDecoderImpl get() {
            return INSTANCE;
        }
    }

    public static IcrDecoderImpl getInstance() {
        return IcrDecoderImplHolder.get();
    }

    /**
     * Replaces the shared haProvider and haLog fields. detect relies on this call running first,
     * because it ends whichever log this call created.
     */
    private void haStart(Context context, Bundle bundle, IcrDetectorOptionsParcel icrDetectorOptionsParcel) {
        this.haProvider = HianalyticsLogProvider.getInstance();
        this.haLog = this.haProvider.logBegin(context, bundle).setModuleName("MLKitICR").setApiName("MLKit" + icrDetectorOptionsParcel.countryCode + "ICR").setApkVersion("2.0.3.303");
    }

    /**
     * Reports and stops the analytics timer started in initial, then returns the facade's release
     * code: 0, or -1 if unloading failed.
     */
    @Override // com.huawei.hms.ml.common.card.icr.IRemoteIcrDecoderDelegate
    public int destroy() throws RemoteException {
        HianalyticsLogProvider.getInstance().reportAndCancelTimer("MLKitICR");
        return IcrDecoderFacade.getInstance().release();
    }

    /**
     * Synchronized so that the shared haLog set by haStart belongs to the same call that ends it.
     * Null bundle or frame throws before any logging starts. Any other problem is logged and
     * yields null.
     */
    @Override // com.huawei.hms.ml.common.card.icr.IRemoteIcrDecoderDelegate
    public synchronized IcrDetectorParcel detect(Bundle bundle, IcrDetectorFrameParcel icrDetectorFrameParcel, IcrDetectorOptionsParcel icrDetectorOptionsParcel) throws RemoteException {
        Bitmap bitmap;
        if (bundle == null) {
            throw new RemoteException("Argument:bundle must be mandatory");
        } else if (icrDetectorFrameParcel == null) {
            throw new RemoteException("Argument:frame must be mandatory");
        } else {
            IcrDetectorParcel icrDetectorParcel = null;
            haStart(this.context, bundle, icrDetectorOptionsParcel);
            if (icrDetectorFrameParcel.bitmap != null) {
                // Only the ready-bitmap path lets the frame's format choose the isPassport flag:
                // format 1 passes true, and anything else passes false.
                if (icrDetectorFrameParcel.format == 1) {
                    icrDetectorParcel = IcrDecoderFacade.getInstance().decode(icrDetectorFrameParcel.bitmap, icrDetectorOptionsParcel, true);
                } else {
                    icrDetectorParcel = IcrDecoderFacade.getInstance().decode(icrDetectorFrameParcel.bitmap, icrDetectorOptionsParcel, false);
                }
            } else if (this.converter != null) {
                if (!isValidNv21Frame(icrDetectorFrameParcel)) {
                    SmartLog.e(TAG, "frame data does not match its dimensions");
                } else {
                    Bitmap frameBitmap = this.converter.convert(icrDetectorFrameParcel.bytes, icrDetectorFrameParcel.width, icrDetectorFrameParcel.height, icrDetectorFrameParcel.width, icrDetectorFrameParcel.height, convertRotation(icrDetectorFrameParcel.rotation));
                    Rect rect = icrDetectorFrameParcel.rect;
                    // The crop must lie inside the converted bitmap with positive width and
                    // height. For a 640x480 bitmap, rect (10,20,630,460) yields a 620x440 crop,
                    // while right 641 or right equal to left is rejected.
                    if (frameBitmap == null || rect == null || rect.left < 0 || rect.top < 0
                            || rect.right <= rect.left || rect.bottom <= rect.top
                            || rect.right > frameBitmap.getWidth() || rect.bottom > frameBitmap.getHeight()) {
                        SmartLog.e(TAG, "crop rect is outside the frame");
                    } else {
                        bitmap = Bitmap.createBitmap(frameBitmap, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
                        // The byte-frame path always passes isPassport true, whatever the frame's
                        // format.
                        icrDetectorParcel = IcrDecoderFacade.getInstance().decode(bitmap, icrDetectorOptionsParcel, true);
                    }
                }
            } else {
                SmartLog.e(TAG, "NV21ToBitmapConverter1 is null");
            }
            // Runs on every path that does not throw, even when the result is null, so each
            // haStart is matched by one logEnd.
            this.haProvider.logEnd(this.haLog);
            return icrDetectorParcel;
        }
    }

    /**
     * Unwraps the caller's Context, then builds the converter before starting the facade. A
     * failure in facade initialization therefore still leaves the converter in place. Analytics
     * logging starts here only when the options carry a bundle.
     */
    @Override // com.huawei.hms.ml.common.card.icr.IRemoteIcrDecoderDelegate
    public int initial(IObjectWrapper iObjectWrapper, IcrDetectorOptionsParcel icrDetectorOptionsParcel) throws RemoteException {
        HianalyticsLogProvider.getInstance().initTimer("MLKitICR");
        this.context = (Context) ObjectWrapper.unwrap(iObjectWrapper);
        this.converter = new NV21ToBitmapConverter1(this.context);
        if (icrDetectorOptionsParcel.bundle != null) {
            haStart(this.context, icrDetectorOptionsParcel.bundle, icrDetectorOptionsParcel);
        }
        return IcrDecoderFacade.getInstance().initialize(this.context);
    }

    /**
     * Same steps as the wrapper-based overload, for callers that already hold a Context directly.
     */
    public int initial(Context context, IcrDetectorOptionsParcel icrDetectorOptionsParcel) throws RemoteException {
        HianalyticsLogProvider.getInstance().initTimer("MLKitICR");
        this.context = context;
        this.converter = new NV21ToBitmapConverter1(context);
        if (icrDetectorOptionsParcel.bundle != null) {
            haStart(this.context, icrDetectorOptionsParcel.bundle, icrDetectorOptionsParcel);
        }
        return IcrDecoderFacade.getInstance().initialize(this.context);
    }

    /**
     * NV21 needs one luma byte per pixel plus half as many chroma bytes, so width*height*3/2 in
     * total. For example, 640x480 is 307200 pixels and needs at least 460800 bytes. The long
     * product avoids int overflow for large dimensions.
     */
    private static boolean isValidNv21Frame(IcrDetectorFrameParcel frame) {
        if (frame.bytes == null || frame.width <= 0 || frame.height <= 0) {
            return false;
        }
        long pixels = (long) frame.width * frame.height;
        return frame.bytes.length >= (pixels * 3) / 2;
    }

    // Maps a rotation index (0-3) to degrees; any other value is returned unchanged.
    public static int convertRotation(int rotation) {
        if (rotation != 0) {
            if (rotation == 1) {
                return 90;
            }
            if (rotation != 2) {
                return rotation != 3 ? rotation : 270;
            }
            return 180;
        }
        return 0;
    }
}
