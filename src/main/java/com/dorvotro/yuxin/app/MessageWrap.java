/*
 * Pairs a numeric code with a message text; the constructor and the static factory both set the
 * same two public fields.
 */
package com.dorvotro.yuxin.app;

public class MessageWrap {

    public String message;
    public int    code;

    public MessageWrap(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static MessageWrap regsit(int code, String message) {

        return new MessageWrap(code, message);

    }

    public String getMsg() {
        return message;
    }
}
