package com.sensetime.ssidmobile.sdk.liveness.model;

/**
 * 活检返回图片信息类，包含了人脸帧的信息
 */
public class STResultImage {

  /**
   * @param jpeg      jpeg 格式的人脸图片数据
   * @param sign      标识信息
   */
  public STResultImage(byte[] jpeg, String sign) {
    // Uses an empty array rather than null, so locations can be iterated without a null check.
    this(jpeg, sign, new Location[0]);
  }

  /**
   * 人脸帧信息构造函数
   *
   * @param jpeg      jpeg 格式的人脸图片数据
   * @param sign      标识信息
   * @param locations 人脸位置信息
   */
  public STResultImage(byte[] jpeg, String sign, Location[] locations) {
    // The arrays are stored as given, not copied. Later changes by the caller show through this
    // object.
    this.jpeg = jpeg;
    this.sign = sign;
    this.locations = locations;
  }

  /**
   * jpeg 格式的人脸图片数据
   */
  public byte[] jpeg;

  /**
   * 签名
   */
  public String sign;

  /**
   * 人脸位置信息，一组点{@link Location}位置。
   */
  public Location[] locations;

}
