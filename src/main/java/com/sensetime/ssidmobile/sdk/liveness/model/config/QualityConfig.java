/*
 * Face quality settings: flags for which face conditions are allowed, and thresholds for darkness,
 * glare and blur. Builder fields start from the Constant defaults, and build copies each flag and
 * threshold into a new config. The Builder does not expose angleRange, forward and backward; they
 * are fixed at 30, 0.25 and 0.85, set by field initializers and set again in the constructor.
 * check does no validation.
 */
package com.sensetime.ssidmobile.sdk.liveness.model.config;

import com.sensetime.ssidmobile.sdk.liveness.model.STException;

/**
 * 人脸质量检测所需配置
 */
public class QualityConfig implements IConfig {

    public boolean allowHeadTilted;
    public boolean allowEyeOcclusion;
    public boolean allowMouthOcclusion;
    public boolean allowBrowOcclusion;
    public boolean allowMouthOpen;
    public boolean allowFaceMask;
    public boolean allowMultiTarget;
    public boolean allowEyeClose;
    public float overDarkThreshold;
    public float overGlareThreshold;
    public float blurThreshold;
    /**
     * These three initializers also cover a null builder, where the constructor returns before its
     * own assignments.
     */
    public float angleRange = 30;
    public float forward = 0.25f;
    public float backward = 0.85f;

    public QualityConfig(Builder builder) {
        // With a null builder every flag stays false and every threshold stays 0, while
        // angleRange, forward and backward keep their initial values.
        if (builder == null) return;
        this.allowHeadTilted = builder.allowHeadTilted;
        this.allowEyeOcclusion = builder.allowEyeOcclusion;
        this.allowMouthOcclusion = builder.allowMouthOcclusion;
        this.allowBrowOcclusion = builder.allowBrowOcclusion;
        this.allowMouthOpen = builder.allowMouthOpen;
        this.allowFaceMask = builder.allowFaceMask;
        this.allowMultiTarget = builder.allowMultiTarget;
        this.allowEyeClose = builder.allowEyeClose;
        // Thresholds are copied without range checks, so values outside 0 to 1 reach the config
        // unchanged.
        this.overDarkThreshold = builder.overDarkThreshold;
        this.overGlareThreshold = builder.overGlareThreshold;
        this.blurThreshold = builder.blurThreshold;
        // These values are assigned again without reading the builder, so no builder setting can
        // change them.
        this.angleRange = 30;
        this.forward = 0.25f;
        this.backward = 0.85f;
    }

    @Override
    public boolean check() throws STException {
        // Every combination passes, including a dark threshold above the glare threshold.
        return true;
    }

    public static class Builder extends AbsLoadLLVM {

        /**
         * Defaults disallow head tilt, eye and mouth occlusion, closed eyes, an open mouth and a
         * face mask, and allow brow occlusion and multiple faces.
         */
        public boolean allowHeadTilted = Constant.ALLOW_HEAD_TILTED;
        public boolean allowBrowOcclusion = Constant.ALLOW_BROW_OCCLUSION;

        public boolean allowEyeOcclusion = Constant.ALLOW_EYE_OCCLUSION;

        public boolean allowMouthOcclusion = Constant.ALLOW_MOUTH_OCCLUSION;

        public boolean allowEyeClose = Constant.ALLOW_EYE_CLOSE;

        public boolean allowMouthOpen = Constant.ALLOW_MOUTH_OPEN;

        public boolean allowFaceMask = Constant.ALLOW_FACE_MASK;

        /**
         * Default thresholds are 0.2 for darkness, 0.8 for glare and 0.44 for blur.
         */
        public float overDarkThreshold = Constant.DARK_THRESHOLD;

        public float overGlareThreshold = Constant.GLARE_THRESHOLD;

        public float blurThreshold = Constant.BLUR_THRESHOLD;

        public boolean allowMultiTarget = Constant.ALLOW_MULTI_TARGET;


        /**
         * @param allowHeadTilted 为true表示允许活检的头部倾斜，反之不允许
         * @return Builder
         */
        public Builder setAllowHeadTilted(boolean allowHeadTilted) {
            // Each setter overwrites its field and returns this for chaining; build reads only the
            // final values.
            this.allowHeadTilted = allowHeadTilted;
            return this;
        }

        /**
         * @param allowBrowOcclusion 为true表示允许活检的人脸眉毛有遮挡，反之不允许
         * @return Builder
         */
        public Builder setAllowBrowOcclusion(boolean allowBrowOcclusion) {
            this.allowBrowOcclusion = allowBrowOcclusion;
            return this;
        }

        /**
         * @param allowEyeOcclusion 为true表示允许活检的人脸眼睛有遮挡，反之不允许
         * @return Builder
         */
        public Builder setAllowEyeOcclusion(boolean allowEyeOcclusion) {
            this.allowEyeOcclusion = allowEyeOcclusion;
            return this;
        }

        /**
         * @param allowMouthOcclusion 为true表示允许活检的人脸嘴部有遮挡，反之不允许
         * @return Builder
         */
        public Builder setAllowMouthOcclusion(boolean allowMouthOcclusion) {
            this.allowMouthOcclusion = allowMouthOcclusion;
            return this;
        }

        /**
         * @param allowEyeClose 为true表示允许活检的人脸眼睛处于闭眼状态，反之不允许
         * @return Builder
         */
        public Builder setAllowEyeClose(boolean allowEyeClose) {
            this.allowEyeClose = allowEyeClose;
            return this;
        }

        /**
         * @param allowMouthOpen 为true表示允许活检的人脸嘴部为张嘴状态，反之不允许
         * @return Builder
         */
        public Builder setAllowMouthOpen(boolean allowMouthOpen) {
            this.allowMouthOpen = allowMouthOpen;
            return this;
        }

        /**
         * @param allowFaceMask 为true表示允许活检的人脸带有口罩，反之不允许
         * @return Builder
         */
        public Builder setAllowFaceMask(boolean allowFaceMask) {
            this.allowFaceMask = allowFaceMask;
            return this;
        }

        /**
         * overDarkThreshold 表示过暗的阈值，本阈值取值范围:0-1，越接近0越暗,越接近1越亮,默认是0.2
         *
         * @param overDarkThreshold overDarkThreshold
         * @return Builder
         */
        public Builder setOverDarkThreshold(float overDarkThreshold) {
            this.overDarkThreshold = overDarkThreshold;
            return this;
        }

        /**
         * overGlareThreshold 表示过亮的阈值，本阈值取值范围:0-1，越接近0越暗,越接近1越亮,默认是0.8
         *
         * @param overGlareThreshold overGlareThreshold
         * @return Builder
         */
        public Builder setOverGlareThreshold(float overGlareThreshold) {
            this.overGlareThreshold = overGlareThreshold;
            return this;
        }

        /**
         * 模糊阈值,取值范围:0-1
         *
         * @param blurThreshold blurThreshold
         * @return Builder
         */
        public Builder setBlurThreshold(float blurThreshold) {
            this.blurThreshold = blurThreshold;
            return this;
        }

        /**
         * 为true表示允许Detector中输入的关键帧有多张人脸，反之则不允许
         *
         * @param allowMultiTarget allowMultiTarget
         * @return Builder
         */
        public Builder setAllowMultiTarget(boolean allowMultiTarget) {
            this.allowMultiTarget = allowMultiTarget;
            return this;
        }


        /**
         * Each call creates a separate config from the builder's current values, so one builder
         * can produce several configs.
         */
        public QualityConfig build() {
            return new QualityConfig(this);
        }
    }
}
