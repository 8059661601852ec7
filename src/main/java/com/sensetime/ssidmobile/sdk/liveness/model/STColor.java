package com.sensetime.ssidmobile.sdk.liveness.model;

import android.graphics.Color;

public class STColor {

  /**
   * 构造方法
   *
   * @param red   红色通道值，[0.0 ~ 255.0]
   * @param green 绿色通道值，[0.0 ~ 255.0]
   * @param blue  蓝色通道值，[0.0 ~ 255.0]
   */
  public STColor(float red, float green, float blue) {
    // Each float channel is truncated toward zero before packing, so 254.9 becomes 254. The packed
    // int always has alpha 255.
    this.color = Color.rgb((int) red, (int) green, (int) blue);
  }

  /**
   * 颜色整数值，如果需要转成红绿蓝值，可以使用 {@link Color#red(int)}、{@link Color#green(int)}、{@link Color#blue(int)} 方法。
   */
  public int color;
}
