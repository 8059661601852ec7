/*
 * Top-level detector configuration, holding the license text and the models config. A caller fills
 * the Builder, calls build and then check. check tests the license text first, then whether the
 * models config is present, and then hands off to ModelsConfig.check for the individual paths. The
 * first failed rule throws STException, so a missing license is reported as LICENSE_NOT_FOUND even
 * when the models config is also missing.
 */
package com.sensetime.ssidmobile.sdk.liveness.model.config;

import android.text.TextUtils;

import com.sensetime.ssidmobile.sdk.liveness.constants.STResultCode;
import com.sensetime.ssidmobile.sdk.liveness.model.STException;

/**
 * 生物探测器所需配置
 */
public class DetectorConfig implements IConfig {

    /**
     * license内容
     */
    public String licenseContent;
    /**
     * 模型，里面包含了各个分析算法对应的模型路径。
     */
    public ModelsConfig modelsConfig;

    public DetectorConfig(Builder builder) {
        this.licenseContent = builder.licenseContent;
        this.modelsConfig = builder.modelsConfig;
    }

    @Override
    public boolean check() throws STException {
        // TextUtils.isEmpty treats both null and "" as missing license content.
        if (TextUtils.isEmpty(licenseContent)) {
            throw new STException(STResultCode.LICENSE_NOT_FOUND, "license not found");
        }
        // A models config never set, or any missing model path, surfaces as OTHER_ERROR.
        if (modelsConfig == null) {
            throw new STException("modelsConfig can not be null", STResultCode.OTHER_ERROR);
        }
        // Any STException thrown by the model path checks propagates unchanged; reaching the
        // return means every check passed.
        modelsConfig.check();
        return true;
    }

    public static class Builder extends AbsLoadLLVM {

        public String licenseContent;
        public ModelsConfig modelsConfig;

        /**
         * @param licenseContent 必须参数
         *                       license内容
         * @return Builder
         */
        public Builder setLicenseContent(String licenseContent) {
            // The license text is stored as given, and nothing about its content is checked here
            // beyond emptiness at check time.
            this.licenseContent = licenseContent;
            return this;
        }

        /**
         * @param modelsConfig 必须参数
         *                     模型，里面包含了各个分析算法对应的模型路径。
         * @return Builder
         */
        public Builder setModelsConfig(ModelsConfig modelsConfig) {
            this.modelsConfig = modelsConfig;
            return this;
        }

        /**
         * @return DetectorConfig
         */
        public DetectorConfig build() {
            return new DetectorConfig(this);
        }

    }
}
