package com.bytedance.game.common.xplaymsgsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.game.common.xplaymsgsdk";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.bytedance.game.common.xplaymsgsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1020030;
  public static final String VERSION_NAME = "1.2.0-alpha.10";
  //git提交id
  public static final String SRC_INFO = "HEAD-a33fd7c-dirty";
  public static final String PROCESS_NAME = "com.bytedance.cloudplay.message:xplaymsgsdk";//当前SDK进程名
}
