package jaldalix.optional.cloudgame;

/**
 * Compile-time constants inlined into callers. VERSION_CODE here is 24002, not the 10000 used by
 * the module config.
 */
public final class CloudGameHostBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.gamesdk.zeus.cloudgame.host";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tob";
  public static final int VERSION_CODE = 24002;
  public static final String VERSION_NAME = "2.4.0.2";
}
