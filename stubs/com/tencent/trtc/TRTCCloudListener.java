// Stand-in for TRTC's event listener (native-only SDK).
package com.tencent.trtc;

import android.os.Bundle;

/**
 * Every callback is empty, as in TRTC, but only four of its events are declared.
 */
public abstract class TRTCCloudListener {

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onUserSubStreamAvailable(String userId, boolean available) {
    }

    public void onRemoteVideoStatusUpdated(String userId, int streamType, int status, int reason, Bundle extraInfo) {
    }
}
