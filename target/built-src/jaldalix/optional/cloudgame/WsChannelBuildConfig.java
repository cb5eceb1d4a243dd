package jaldalix.optional.cloudgame;

/**
 * Fixed release build values; DEBUG is always false here.
 */
public final class WsChannelBuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.common.wschannel";
}
