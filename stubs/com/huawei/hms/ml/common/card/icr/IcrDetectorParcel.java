// Stand-in for HMS ML Kit's ICR result parcel (com.huawei.hms.ml.common.card.icr.IcrDetectorParcel).
package com.huawei.hms.ml.common.card.icr;

import android.graphics.Bitmap;

public class IcrDetectorParcel {
    public String name;
    public String sex;
    public String nation;
    public String birthday;
    public String address;
    public String idNum;
    public String authority;
    public String validDate;
    public int retCode;
    public int sideType;
    public Bitmap cardBitmap;
}
