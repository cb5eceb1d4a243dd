package com.bytedance.cloudplay.gamesdk.pack;

public final class BuildConfig {
      
    /**
     * 包名
     */

    public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.cloudplay.gamesdk.pack";

    /* Build 打包相关属性 */

    /**
     * Build 类型
     */

    public static final String BUILD_TYPE = "release";

    /**
     * 是否 debug 版本
     */

    public static final boolean DEBUG = false;

    /**
     * 版本名称
     */

    public static final String VERSION_NAME = "1.3.10.cnInternalCloud";

    /**
     * 版本号
     */

    public static final int VERSION_CODE = 1031090;

    /**
     * Flavor
     */

    public static final String FLAVOR = "cnInternalCloud";
    /**
     * Flavor 地域
     */

    public static final String FLAVOR_region = "cn";
      
    /**
     * 是否海外版本
     */

    public static final boolean OVERSEA = false;
      
    /**
     * Flavor 发布方
     */

    public static final String FLAVOR_party = "internal";
    /**
     * Flavor 业务方
     */

    public static final String FLAVOR_env = "cloud";
    /**
     * maven artifact
     */

    public static final String MAVEN_ARTIFACT = "com.bytedance.cloudplay:gamesdk";
      
    /**
     * 打包构造时的 git sha
     */

    public static final String SRC_INFO = "HEAD-747682e-dirty";
}
