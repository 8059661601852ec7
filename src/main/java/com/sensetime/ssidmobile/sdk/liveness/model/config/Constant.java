/*
 * Default values that the config builders start from: timeouts in milliseconds, 10 000 for motions
 * and for general timeouts and 3 000 for minimum detection, plus the default motion order, the
 * liveness and image quality thresholds, and which face conditions are allowed.
 */
package com.sensetime.ssidmobile.sdk.liveness.model.config;

import com.sensetime.ssidmobile.sdk.liveness.constants.STMotion;

public interface Constant {
  long MOTION_TIMEOUT_MILLIS = 10 * 1000;
  long TIMEOUT_MILLIS = 10 * 1000;
  long MIN_DETECT_MILLIS = 3 * 1000;
  boolean IS_DEFAKE = false;
  /**
   * MotionConfig.Builder uses this array directly as its default motions, in this order.
   */
  int[] MOTIONS = new int[]{STMotion.NOD, STMotion.YAW, STMotion.MOUTH, STMotion.BLINK};

  float LIVENESS_THRESHOLD = 0.85f;
  float BLUR_THRESHOLD = 0.44f;
  float DARK_THRESHOLD = 0.2f;
  float GLARE_THRESHOLD = 0.8f;
  boolean ALLOW_HEAD_TILTED = false;
  boolean ALLOW_BROW_OCCLUSION = true;
  boolean ALLOW_EYE_OCCLUSION = false;
  boolean ALLOW_MOUTH_OCCLUSION = false;
  boolean ALLOW_EYE_CLOSE = false;
  boolean ALLOW_FACE_MASK = false;
  boolean ALLOW_MOUTH_OPEN = false;
  boolean ALLOW_MULTI_TARGET = true;
}
