// Stand-in for the AMap Track (Falcon) SDK's add-track response (SDK not served).
package com.amap.api.track.query.model;

public class AddTrackResponse {
    private final int errorCode;
    private final String errorMsg;
    private final long trid;

    public AddTrackResponse(int errorCode, String errorMsg, long trid) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.trid = trid;
    }

    public boolean isSuccess() {
        return errorCode == 10000;
    }

    public long getTrid() {
        return trid;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
