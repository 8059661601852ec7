/*
 * Configuration for the liveness step, carrying a liveness threshold that the Builder defaults to
 * 0.85.
 */
package com.sensetime.ssidmobile.sdk.liveness.model.config;

import com.sensetime.ssidmobile.sdk.liveness.model.STException;

/**
 * Liveness 算法所需配置
 */
public class LivenessConfig implements IConfig {

  /**
   * 生物学活体判断阈值
   */
  public float livenessThreshold;
  public boolean isWindowStrategyEnable;

  public LivenessConfig(Builder builder) {
    // With a null builder the constructor returns early, leaving livenessThreshold at 0 and
    // isWindowStrategyEnable false.
    if (builder == null) return;
    this.livenessThreshold = builder.livenessThreshold;
    // The window strategy flag is false for every non-null builder, because the builder has no
    // field for it.
    this.isWindowStrategyEnable = false;
  }

  @Override
  public boolean check() throws STException {
    // No validation takes place, so any threshold passes, including values outside 0 to 1.
    return true;
  }

  public static class Builder extends AbsLoadLLVM {

    public float livenessThreshold = Constant.LIVENESS_THRESHOLD;

    /**
     * @param livenessThreshold 生物学活体判断阈值
     * @return Builder
     */
    public Builder setLivenessThreshold(float livenessThreshold) {
        this.livenessThreshold = livenessThreshold;
        return this;
    }

    /**
     * @return LivenessConfig
     */
    public LivenessConfig build() {
        return new LivenessConfig(this);
    }

  }
}
