// Stand-in for HMS ML Kit's ICR decoder binder interface (com.huawei.hms.ml.common.card.icr.IRemoteIcrDecoderDelegate);
// the decoder runs in this process, so Stub is a plain local Binder.
package com.huawei.hms.ml.common.card.icr;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.IObjectWrapper;

public interface IRemoteIcrDecoderDelegate {
    int initial(IObjectWrapper context, IcrDetectorOptionsParcel options) throws RemoteException;

    IcrDetectorParcel detect(Bundle bundle, IcrDetectorFrameParcel frame, IcrDetectorOptionsParcel options)
            throws RemoteException;

    int destroy() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this lacks asInterface and onTransact.
     */
    abstract class Stub extends Binder implements IRemoteIcrDecoderDelegate {
    }
}
