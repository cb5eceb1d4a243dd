package jaldalix.optional.cloudgame;

/**
 * Data clazz for build info.
 */
public final class BuildInfo {
    /**
     * These are compile-time constants, which javac inlines into callers. Callers must be
     * recompiled when a value changes.
     */
    public static final boolean DEBUG = false;
    public static final String ARTIFACT_ID = "com.bytedance.cloudplay:gamesdk-impl";
    public static final String SRC_INFO = "HEAD-747682e-dirty";
    public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.cloudplay.gamesdk.impl";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "cnInternalCloud";
    public static final String FLAVOR_party = "internal";
    public static final String FLAVOR_region = "cn";
    public static final String FLAVOR_env = "cloud";
    /**
     * Resolves to "1.3.10.cnInternalCloud".
     */
    public static final String VERSION_NAME = "1.3.10." + FLAVOR;
    public static final int VERSION_CODE = 1031090;
    public static final boolean LOG_ENABLED = false;
    public static final boolean OVERSEA = false;
}
