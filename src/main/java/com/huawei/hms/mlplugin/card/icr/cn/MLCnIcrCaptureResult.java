package com.huawei.hms.mlplugin.card.icr.cn;

import android.graphics.Bitmap;

import com.huawei.hms.ml.common.utils.KeepOriginal;

/**
 * What a capture hands to the caller: the front fields (sideType 1) or the back fields (sideType 2), and the
 * card image.
 */
@KeepOriginal
public class MLCnIcrCaptureResult {
    public String name;
    public String sex;
    public String nation;
    public String birthday;
    public String address;
    public String idNum;
    public String authority;
    public String validDate;
    /**
     * 1 is the front and 2 is the back. It tells which of the fields above were read.
     */
    public int sideType;
    public Bitmap cardBitmap;
}
