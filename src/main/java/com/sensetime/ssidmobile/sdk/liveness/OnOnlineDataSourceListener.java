package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Sends the detector's data to the online liveness server; the reply goes back through the callback.
 */
public interface OnOnlineDataSourceListener {

    /**
     * Call callback.call with the server's reply once the upload is done.
     */
    void uploadData(byte[] data, OnlineCallback callback);
}
