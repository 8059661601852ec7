/*
 * Configuration for the silent step: an overall timeout and a minimum detection time, both in
 * milliseconds, which the Builder defaults to 10 000 and 3 000.
 */
package com.sensetime.ssidmobile.sdk.liveness.model.config;

import com.sensetime.ssidmobile.sdk.liveness.model.STException;

/**
 * STRGB 算法所需配置
 */
public class SilentConfig implements IConfig {

    /**
     * 超时时间
     */
    public long timeoutMillis;
    /**
     * 最小检测时间
     */
    public long minDetectMillis;

    public SilentConfig(Builder builder) {
        // A null builder leaves both times at 0.
        if(builder != null){
            // The builder's minDurationMillis fills the config's minDetectMillis; the names differ
            // but the value is the same.
            this.minDetectMillis = builder.minDurationMillis;
            this.timeoutMillis = builder.timeoutMillis;
        }
    }

    @Override
    public boolean check() throws STException {
        // timeoutMillis minDurationMillis 都允许为小于等于0的数
        return true;
    }

    public static class Builder extends AbsLoadLLVM {

        public long timeoutMillis = Constant.TIMEOUT_MILLIS;
        public long minDurationMillis = Constant.MIN_DETECT_MILLIS;


        /**
         * @param timeoutMillis 超时时间
         * @return Builder
         */
        public Builder setTimeoutMillis(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        /**
         * @param minDurationMillis 最小检测时间
         * @return Builder
         */
        public Builder setMinDurationMillis(long minDurationMillis) {
            this.minDurationMillis = minDurationMillis;
            return this;
        }

        /**
         * @return {@link SilentConfig}
         */
        public SilentConfig build() {
            // Values are copied as set, without comparing the minimum detection time against the
            // timeout.
            return new SilentConfig(this);
        }
    }
}
