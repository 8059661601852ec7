/*
 * Builds STResult objects for the SDK. toResult wraps a code with or without a message, and
 * toHackResult puts "hack , " before the code. The static fields are shared, ready-made results
 * for fixed failures, each with a constant message. STLiveness passes unsupportedArch to onInit
 * when the library is not loaded.
 */
package com.sensetime.ssidmobile.sdk.liveness;

import com.sensetime.ssidmobile.sdk.liveness.constants.STResultCode;
import com.sensetime.ssidmobile.sdk.liveness.model.STResult;

public class ResultCodes {

    public static STResult toResult(int code) {
        return new STResult(code);
    }

    public static STResult toResult(int code, String message) {
        return new STResult(code, message);
    }

    public static STResult toHackResult(int code) {
        // For example, code 3 gives the message "hack , 3".
        return new STResult(code, "hack , " + code);
    }

    /**
     * Each use hands out this same object rather than a new STResult.
     */
    public static STResult onlineHack = new STResult(STResultCode.LIVENESS_HACK, "online hack , 11");
    public static STResult onlineTimeout = new STResult(STResultCode.ONLINE_TIME_OUT, "online time out , 107");
    public static STResult readyTimeout = new STResult(STResultCode.READY_TIME_OUT, "ready time out , 105");
    public static STResult livenessTimeout = new STResult(STResultCode.LIVENESS_TIME_OUT, "liveness time out , 408");
    public static STResult colorTimeout = new STResult(STResultCode.COLOR_TIME_OUT, "color time out , 111");
    public static STResult unsupportedArch = new STResult(STResultCode.UNSUPPORTED_SYSTEM_ARCH, "unsupported system arch , 415");

    static {
        new STResult(6006, "license no match capability online , 6006");
    }
}
