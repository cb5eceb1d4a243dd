package jaldalix.optional.cloudgame;

/**
 * Keys of the stored ssids map; getDeviceId reads KEY_DEVICE_ID. The fields are not final, so
 * reassigning one changes every lookup.
 */
public class ConfigKeys {

    public static String KEY_OPENUDID = "openudid";

    public static String KEY_CLIENT_UDID = "clientudid";

    public static String KEY_DEVICE_ID = "device_id";

    public static String KEY_INSTALL_ID = "install_id";

    public static String KEY_USER_ID = "user_id";
}
