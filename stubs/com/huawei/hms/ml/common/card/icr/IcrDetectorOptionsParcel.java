// Stand-in for HMS ML Kit's ICR options parcel (com.huawei.hms.ml.common.card.icr.IcrDetectorOptionsParcel).
package com.huawei.hms.ml.common.card.icr;

import android.os.Bundle;

public class IcrDetectorOptionsParcel {
    public String countryCode;
    public String sideType;
    public Bundle bundle;

    public IcrDetectorOptionsParcel(String countryCode, String sideType, Bundle bundle) {
        this.countryCode = countryCode;
        this.sideType = sideType;
        this.bundle = bundle;
    }
}
