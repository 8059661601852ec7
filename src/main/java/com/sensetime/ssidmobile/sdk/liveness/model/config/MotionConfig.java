/*
 * Configuration for action liveness: a ready timeout, a per-motion timeout and the ordered motions
 * the user must perform. The constructor copies these from the Builder and packs the motion order
 * into the builder int, and clearMotions empties both together so they stay in step. check limits
 * motions to four allowed values and requires a positive motion timeout.
 */
package com.sensetime.ssidmobile.sdk.liveness.model.config;

import com.sensetime.ssidmobile.sdk.liveness.constants.STMotion;
import com.sensetime.ssidmobile.sdk.liveness.constants.STResultCode;
import com.sensetime.ssidmobile.sdk.liveness.model.STException;

/**
 * Motion 算法所需配置
 */
public class MotionConfig implements IConfig {

    public MotionConfig(Builder builder) {
        this.readyTimeoutMillis = builder.readyTimeoutMillis;
        this.motionTimeoutMillis = builder.motionTimeoutMillis;
        this.motions = builder.motions;
        // The motion order packed for the engine, one motion per 4 bits, first motion lowest.
        for (int i = motions.length - 1; i >= 0; i--) {
            // For motions {a, b, c} the loop produces c, then c<<4|b, then (c<<4|b)<<4|a, which
            // leaves a in the lowest 4 bits. Values are ORed without masking, so each one must fit
            // in 4 bits, and at most eight motions fit in the int.
            this.builder = this.builder << 4 | motions[i];
        }
    }

    /**
     * @return 预备动作超时时间
     */
    public long getReadyTimeoutMillis() {
        return readyTimeoutMillis;
    }

    /**
     * @return 动作检测超时时间
     */
    public long getMotionTimeoutMillis() {
        return motionTimeoutMillis;
    }

    /**
     * @return 动作数组
     */
    public int[] getMotions() {
        return motions;
    }

    /**
     * 清除动作数组
     */
    public void clearMotions() {
        // Resetting builder together with motions keeps the packed value matching the now empty
        // array.
        motions = new int[0];
        builder = 0;
    }

    /**
     * 预备动作超时时间
     */
    public long readyTimeoutMillis;

    /**
     * 动作检测超时时间
     */
    public long motionTimeoutMillis;

    /**
     * 动作数组
     */
    @STMotion
    public int[] motions;

    /**
     * The motion order for the engine, packed (see the constructor)
     */
    public int builder;

    @Override
    public boolean check() throws STException {
        // Null or empty motions skip this loop and are accepted.
        if (motions != null && motions.length > 0) {
            for (int motion : motions) {
                switch (motion) {
                    case STMotion.MOUTH:
                    case STMotion.BLINK:
                    case STMotion.NOD:
                    case STMotion.YAW:
                        continue;
                    default:
                        // The first motion outside MOUTH, BLINK, NOD and YAW stops the check with
                        // OTHER_ERROR.
                        throw new STException(STResultCode.OTHER_ERROR, "Illegal motion");
                }
            }
        }

        // A zero or negative motion timeout is rejected; readyTimeoutMillis is not checked.
        if (motionTimeoutMillis <= 0) {
            throw new STException(STResultCode.OTHER_ERROR, "Illegal motionTimeoutMillis");
        }

        return true;
    }

    public static final class Builder extends AbsLoadLLVM {

        public long motionTimeoutMillis = Constant.MOTION_TIMEOUT_MILLIS;
        public long readyTimeoutMillis = Constant.TIMEOUT_MILLIS;
        public @STMotion
        int[] motions = Constant.MOTIONS;

        /**
         * @param readyTimeoutMillis 预备动作超时时间
         * @return Builder
         */
        public Builder setReadyTimeoutMillis(long readyTimeoutMillis) {
            this.readyTimeoutMillis = readyTimeoutMillis;
            return this;
        }

        /**
         * @param motionTimeoutMillis 动作检测超时时间
         * @return Builder
         */
        public Builder setMotionTimeoutMillis(long motionTimeoutMillis) {
            this.motionTimeoutMillis = motionTimeoutMillis;
            return this;
        }

        /**
         * @param motions 交互动作数组
         * @return Builder
         */
        public Builder setMotions(@STMotion int[] motions) {
            // Null or empty input is ignored and the previous motions are kept, which by default
            // are Constant.MOTIONS (nod, yaw, mouth, blink).
            if (motions != null && motions.length > 0) {
                this.motions = motions;
            }
            return this;
        }

        /**
         * @return MotionConfig
         */
        public MotionConfig build() {
            return new MotionConfig(this);
        }

    }
}
