/*
 * Holds the file paths of the models the detector loads, one path per analysis algorithm. Paths
 * are set on the Builder and copied one field at a time into the config by build, while the public
 * no-argument constructor leaves every path null so that fields can be assigned directly. check
 * requires seven of the eight paths to be non-empty and stops at the first empty one, throwing
 * STException with OTHER_ERROR and a message that names that field. DetectorConfig.check calls it
 * once it has confirmed the models config itself is present.
 */
package com.sensetime.ssidmobile.sdk.liveness.model.config;

import android.text.TextUtils;

import com.sensetime.ssidmobile.sdk.liveness.constants.STResultCode;
import com.sensetime.ssidmobile.sdk.liveness.model.STException;

/**
 * 模型，里面包含了各个分析算法对应的模型路径。
 */
public class ModelsConfig implements IConfig {

  /**
   * All eight paths start null here, so check fails on hunterModelPath until the fields are
   * assigned directly.
   */
  public ModelsConfig(){}
  /**
   * 库人脸检测模型
   */
  public String hunterModelPath;

  /**
   * 人脸发光及模糊检测模型
   */
  public String augustModelPath;

  /**
   * 人脸关键点算法模型
   */
  public String alignModelPath;

  /**
   * 头部姿态模型
   */
  public String headPoseModelPath;

  /**
   * 人脸属性模型，主要包括人脸眼镜，人脸面具，张嘴闭嘴等属性模型。
   */
  public String pageantModelPath;

  /**
   * 人脸睁眼闭眼模型
   */
  public String eyeStateModelPath;

  /**
   * 生物学活体模型
   */
  public String livenessModelPath;

  /**
   * 颜色活体模型
   */
  public String colorModelPath;

  /**
   * 模型
   */
  private ModelsConfig(Builder builder) {
    // Each path is copied from the builder at build time, so a setter called on the builder later
    // does not change an already built config.
    this.hunterModelPath = builder.hunterModelPath;
    this.augustModelPath = builder.augustModelPath;
    this.alignModelPath = builder.alignModelPath;
    this.headPoseModelPath = builder.headPoseModelPath;
    this.pageantModelPath = builder.pageantModelPath;
    this.eyeStateModelPath = builder.eyeStateModelPath;
    this.livenessModelPath = builder.livenessModelPath;
    this.colorModelPath = builder.colorModelPath;
  }

  @Override
  public boolean check() throws STException {
    // Checks run in field order, so when every path is empty the exception names hunterModelPath;
    // once that one is set, the next empty field in order is reported.
    if (TextUtils.isEmpty(hunterModelPath)) {
      throw new STException("hunterModelPath can not be null", STResultCode.OTHER_ERROR);
    }
    // Both null and the empty string fail this test, because TextUtils.isEmpty covers both.
    if (TextUtils.isEmpty(this.augustModelPath)) {
      throw new STException("augustModelPath can not be null", STResultCode.OTHER_ERROR);
    }
    if (TextUtils.isEmpty(this.alignModelPath)) {
      throw new STException("alignModelPath can not be null", STResultCode.OTHER_ERROR);
    }
    if (TextUtils.isEmpty(this.headPoseModelPath)) {
      throw new STException("headPoseModelPath can not be null", STResultCode.OTHER_ERROR);
    }
    if (TextUtils.isEmpty(this.pageantModelPath)) {
      throw new STException("pageantModelPath can not be null", STResultCode.OTHER_ERROR);
    }
    if (TextUtils.isEmpty(this.eyeStateModelPath)) {
      throw new STException("eyeStateModelPath can not be null", STResultCode.OTHER_ERROR);
    }
    // livenessModelPath is the last required path; no check follows it.
    if (TextUtils.isEmpty(this.livenessModelPath)) {
      throw new STException("livenessModelPath can not be null", STResultCode.OTHER_ERROR);
    }

    // colorModelPath is not among the checked paths, so check returns true even when it is null or
    // empty.
    return true;
  }

  /**
   * The builder's setters store values as given without validation, so bad paths are only reported
   * when check runs on the built config.
   */
  public static final class Builder extends AbsLoadLLVM {

    public String hunterModelPath;
    public String augustModelPath;
    public String alignModelPath;
    public String headPoseModelPath;
    public String pageantModelPath;
    public String eyeStateModelPath;
    public String livenessModelPath;
    public String colorModelPath;

    /**
     * 库人脸检测模型
     *
     * @param hunterModelPath hunterModelPath
     * @return Builder
     */
    public Builder setHunterModelPath(String hunterModelPath) {
        // Each setter returns this for chaining, and calling the same setter again overwrites the
        // earlier value.
        this.hunterModelPath = hunterModelPath;
        return this;
    }

    /**
     * 人脸发光及模糊检测模型
     *
     * @param augustModelPath augustModelPath
     * @return Builder
     */
    public Builder setAugustModelPath(String augustModelPath) {
        this.augustModelPath = augustModelPath;
        return this;
    }

    /**
     * 人脸关键点算法模型
     *
     * @param alignModelPath alignModelPath
     * @return Builder
     */
    public Builder setAlignModelPath(String alignModelPath) {
        this.alignModelPath = alignModelPath;
        return this;
    }

    /**
     * 头部姿态模型
     *
     * @param headPoseModelPath headPoseModelPath
     * @return Builder
     */
    public Builder setHeadPoseModelPath(String headPoseModelPath) {
        this.headPoseModelPath = headPoseModelPath;
        return this;
    }

    /**
     * 人脸属性模型，主要包括人脸眼镜，人脸面具，张嘴闭嘴等属性模型。
     *
     * @param pageantModelPath pageantModelPath
     * @return Builder
     */
    public Builder setPageantModelPath(String pageantModelPath) {
        this.pageantModelPath = pageantModelPath;
        return this;
    }

    /**
     * 人脸睁眼闭眼模型
     *
     * @param eyeStateModelPath eyeStateModelPath
     * @return Builder
     */
    public Builder setEyeStateModelPath(String eyeStateModelPath) {
        this.eyeStateModelPath = eyeStateModelPath;
        return this;
    }

    /**
     * 生物学活体模型
     *
     * @param livenessModelPath livenessModelPath
     * @return Builder
     */
    public Builder setLivenessModelPath(String livenessModelPath) {
        this.livenessModelPath = livenessModelPath;
        return this;
    }

    /**
     * 颜色活体模型
     *
     * @param colorModelPath colorModelPath
     * @return Builder
     */
    public Builder setColorModelPath(String colorModelPath) {
        this.colorModelPath = colorModelPath;
        return this;
    }

    /**
     * @return {@link ModelsConfig}
     */
    public ModelsConfig build() {
        // Builds a new config from the builder's current values; nothing is checked until check is
        // called.
        return new ModelsConfig(this);
    }

  }
}
