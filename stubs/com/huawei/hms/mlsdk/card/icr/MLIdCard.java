// Stand-in for HMS ML Kit's ID-card result (com.huawei.hms.mlsdk.card.icr.MLIdCard).
package com.huawei.hms.mlsdk.card.icr;

import android.graphics.Bitmap;

public class MLIdCard {
    private final String name;
    private final String sex;
    private final String nation;
    private final String birthday;
    private final String address;
    private final String idNum;
    private final String authority;
    private final String validDate;
    private final int retCode;
    private final int sideType;
    private final Bitmap cardBitmap;

    MLIdCard(String name, String sex, String nation, String birthday, String address, String idNum,
            String authority, String validDate, int retCode, int sideType, Bitmap cardBitmap) {
        this.name = name;
        this.sex = sex;
        this.nation = nation;
        this.birthday = birthday;
        this.address = address;
        this.idNum = idNum;
        this.authority = authority;
        this.validDate = validDate;
        this.retCode = retCode;
        this.sideType = sideType;
        this.cardBitmap = cardBitmap;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNation() {
        return nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public String getIdNum() {
        return idNum;
    }

    public String getAuthority() {
        return authority;
    }

    public String getValidDate() {
        return validDate;
    }

    public int getRetCode() {
        return retCode;
    }

    public int getSideType() {
        return sideType;
    }

    public Bitmap getCardBitmap() {
        return cardBitmap;
    }

    /**
     * The card's content (not the bitmap), so two reads of the same card compare equal.
     */
    @Override
    public String toString() {
        return "MLIdCard{retCode=" + retCode + ", sideType=" + sideType + ", name=" + name + ", sex=" + sex
                + ", nation=" + nation + ", birthday=" + birthday + ", address=" + address + ", idNum=" + idNum
                + ", authority=" + authority + ", validDate=" + validDate + "}";
    }
}
