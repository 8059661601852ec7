/*
 * Configuration for color analysis, made through its nested Builder. The Builder starts from a
 * light captcha threshold of 0.9, the V5 strategy enabled and an empty motions array, and build
 * copies those three fields into a new config.
 */
package com.sensetime.ssidmobile.sdk.liveness.model.config;

import com.sensetime.ssidmobile.sdk.liveness.constants.STMotion;
import com.sensetime.ssidmobile.sdk.liveness.model.STException;

/**
 * Color Analysis 算法所需配置
 */
public class ColorConfig implements IConfig {

    public float lightCaptchaThreshold;
    public boolean isStrategyV5Enable;
    public int[] motions;

    public ColorConfig(Builder builder) {
        lightCaptchaThreshold = builder.lightCaptchaThreshold;
        isStrategyV5Enable = builder.isStrategyV5Enable;
        motions = builder.motions;
    }

    /**
     * get motions for ColorLiveness
     */
    public int[] getMotions() {
        return motions;
    }

    public static class Builder extends AbsLoadLLVM {

        public float lightCaptchaThreshold = 0.9F;
        public boolean isStrategyV5Enable = true;
        public int[] motions = new int[0];

        /**
         * @param motion 动作枚举，参考{@link STMotion}。指的是预备动作。
         * @return {@link ColorConfig.Builder}
         */
        public Builder setMotions(@STMotion int motion) {
            // Each setMotions overload replaces the whole array rather than appending to it, so
            // calling the one-argument form after the two-argument form leaves a single motion.
            this.motions = new int[]{motion};
            return this;
        }

        /**
         * @param motion1 动作枚举，参考{@link STMotion}。指的是预备动作。
         * @param motion2 参考 {@link STMotion}
         * @return {@link ColorConfig.Builder}
         */
        public Builder setMotions(@STMotion int motion1, @STMotion int motion2) {
            this.motions = new int[]{motion1, motion2};
            return this;
        }

        /**
         * @return {@link ColorConfig}
         */
        public ColorConfig build() {
            // Each call creates a separate config from the builder's current values.
            return new ColorConfig(this);
        }

    }

    /**
     * check accepts every configuration, including an empty motions array and any threshold.
     */
    @Override
    public boolean check() throws STException {
        // 目前无字段检测需要
        return true;
    }
}
