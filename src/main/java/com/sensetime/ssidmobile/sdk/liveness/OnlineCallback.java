package com.sensetime.ssidmobile.sdk.liveness;

/**
 * Takes the online server's reply.
 */
public interface OnlineCallback {

    /**
     * The online server's reply to the uploaded data.
     */
    void call(byte[] bytes);
}
