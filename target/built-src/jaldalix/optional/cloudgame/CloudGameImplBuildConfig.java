package jaldalix.optional.cloudgame;

/**
 * Compile-time constants inlined into callers. LIBRARY_PACKAGE_NAME uses an underscore where the
 * module config uses a dot.
 */
public final class CloudGameImplBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.example.gamesdk.optional.cloudgame_impl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tob";
  public static final int VERSION_CODE = 24002;
  public static final String VERSION_NAME = "2.4.0.2";
}
