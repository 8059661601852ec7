package com.dorvotro.yuxin.webjs;

/** Told when a face check the page started has finished. */
public interface JSCallBack {

    /**
     * responseData is untyped; implementations cast it to whatever the check returns.
     */
    void detectFinish(Object responseData);
}
