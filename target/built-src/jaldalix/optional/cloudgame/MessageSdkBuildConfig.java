package jaldalix.optional.cloudgame;

/**
 * All of these are compile-time constants, so the compiler inlines them into callers. Changing one
 * means recompiling every class that reads it.
 */
public final class MessageSdkBuildConfig {
    @Deprecated
    public static final String APPLICATION_ID = "com.bytedance.cloudplay.bytemsgsdk";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.cloudplay.bytemsgsdk";
    public static final String SRC_INFO = "HEAD-a33fd7c-dirty";
    public static final int VERSION_CODE = 1020030;
    public static final String VERSION_NAME = "1.2.0-alpha.10";
    public static final String MESSAGE_PROCESS_NAME = "com.bytedance.cloudplay.message:bytemsgsdk";
}
