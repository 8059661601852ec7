/*
 * Unchecked exception that carries a numeric result code along with its message; the two
 * constructors differ only in argument order.
 */
package com.sensetime.ssidmobile.sdk.liveness.model;

public class STException extends RuntimeException {

    public STException(int code, String message) {
        super(message);
        this.code = code;
    }

    public STException(String message, int code) {
        super(message);
        this.code = code;
    }

    public final int code;

    public int getCode() {
        return code;
    }
}
