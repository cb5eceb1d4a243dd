package jaldalix.optional.cloudgame;

/**
 * Compile-time constants, so javac inlines them into callers. Changing a value means rebuilding
 * the code that reads it.
 */
public final class CloudGameImplModuleBuildConfig {
  public static final String LIBRARY_PACKAGE_NAME =
      "com.example.gamesdk.optional.cloudgame.impl";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "tob";

  public static final int VERSION_CODE = 10000;

  public static final String VERSION_NAME = "2.4.0.2";

  public static final boolean DEBUG = false;
}
