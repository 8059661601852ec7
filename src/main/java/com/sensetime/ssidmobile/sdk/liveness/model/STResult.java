/*
 * Holds a result code and a message and sends them through an Android Parcel, writing the code
 * first and the message second; the Parcel constructor and readFromParcel read them back in that
 * same order.
 */
package com.sensetime.ssidmobile.sdk.liveness.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sensetime.ssidmobile.sdk.liveness.constants.STResultCode;

/**
 * 活检返回结果
 * <p>
 * if ({@link #code} == {@link STResultCode#OK}) { // 成功 } else { // 失败 }
 */
public class STResult implements Parcelable {

    public STResult(@STResultCode int code) {
        // The message defaults to the code as decimal text, so code 107 gives the message "107".
        this(code, String.valueOf(code));
    }

    public STResult(@STResultCode int code, String message) {
        this.code = code;
        this.message = message;
    }

    @STResultCode
    public int code;
    public String message;

    public STResult(Parcel parcel) {
        // Reads must follow the order used in writeToParcel, int first and then string; reading
        // them in another order would take the wrong value from the parcel.
        code = parcel.readInt();
        message = parcel.readString();
    }

    public static final Creator<STResult> CREATOR = new Creator<STResult>() {
        @Override
        public STResult createFromParcel(Parcel parcel) {
            return new STResult(parcel);
        }

        @Override
        public STResult[] newArray(int size) {
            return new STResult[size];
        }
    };

    @Override
    public String toString() {
        // For new STResult(0) this gives STResult{code=0, message='0'}.
        return "STResult{code=" + code + ", message='" + message + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
    }

    public void readFromParcel(Parcel parcel) {
        code = parcel.readInt();
        message = parcel.readString();
    }
}
