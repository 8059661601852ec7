package com.sensetime.ssidmobile.sdk.liveness.model.config;

import com.sensetime.ssidmobile.sdk.liveness.model.STException;

/**
 * Implementations return true on success. On failure they throw STException rather than returning
 * false.
 */
public interface IConfig {

  /**
   * 检查当前 config 对象的关键字段是否配置了正确的参数
   *
   * @throws STException 验证失败时抛出异常，异常中包含了具体错误信息
   *
   * @return boolean
   */
  boolean check() throws STException;
}
