/*
 * Configuration for the defake step. Its builder exposes only the on/off flag, which defaults to
 * Constant.IS_DEFAKE (false).
 */
package com.sensetime.ssidmobile.sdk.liveness.model.config;

import com.sensetime.ssidmobile.sdk.liveness.model.STException;

/**
 * Defake 算法所需配置
 */
public class DefakeConfig implements IConfig {

  public boolean isDefake;
  public int defakeNum;

  private DefakeConfig(Builder builder) {
    this.isDefake = builder.isDefake;
    // defakeNum is always 4 for any builder input, because the builder has no field for it.
    this.defakeNum = 4;
  }

  @Override
  public boolean check() throws STException {
    // No field is validated, so every config passes.
    return true;
  }

  public static class Builder extends AbsLoadLLVM {

    public boolean isDefake = Constant.IS_DEFAKE;


    /**
     * @return {@link DefakeConfig.Builder}
     */
    public Builder setDefake(boolean isDefake) {
        this.isDefake = isDefake;
        return this;
    }

    /**
     * @return {@link DefakeConfig}
     */
    public DefakeConfig build() {
        return new DefakeConfig(this);
    }
  }
}
