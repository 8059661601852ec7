package com.sensetime.liveness.sample;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  @Deprecated
  public static final String APPLICATION_ID = "com.sensetime.liveness.sample";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "3.2.1";
  public static final String LIBRARY_PACKAGE_NAME = "com.sensetime.liveness.sample";
}
