/*
 * Pairs a data string with its signature string, both stored exactly as passed.
 */
package com.sensetime.ssidmobile.sdk.liveness.model;

/**
 * 带签名的数据
 */
  public class STSignedData {
    public STSignedData(String data, String sign) {
      this.data = data;
      this.sign = sign;
    }

    /**
     * 活检返回的结果
     */
    public String data;

    /**
     * 签名
     */
    public String sign;
  }
