/*
 * Configuration that holds the online step timeout in milliseconds, set through its Builder and
 * defaulting to Constant.TIMEOUT_MILLIS (10 000).
 */
package com.sensetime.ssidmobile.sdk.liveness.model.config;

import com.sensetime.ssidmobile.sdk.liveness.model.STException;

public class OnlineConfig implements IConfig {

    public long timeOutMillis;

    private OnlineConfig(Builder builder) {
        this.timeOutMillis = builder.timeOutMillis;
    }

    @Override
    public boolean check() throws STException {
        // Any timeout passes, including zero or negative values.
        return true;
    }

    public static class Builder extends AbsLoadLLVM {

        public long timeOutMillis = Constant.TIMEOUT_MILLIS;

        public Builder setTimeOutMillis(long timeOutMillis) {
            this.timeOutMillis = timeOutMillis;
            return this;
        }

        public OnlineConfig build() {
            return new OnlineConfig(this);
        }
    }
}
