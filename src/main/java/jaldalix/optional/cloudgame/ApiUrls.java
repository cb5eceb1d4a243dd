/*
 * Holds the service host names and builds full request URLs by putting a path after a per-service
 * base URL. The base URLs are static but not final, so each build method reads whatever value they
 * hold when it is called.
 */
package jaldalix.optional.cloudgame;

public class ApiUrls {

    public static final String IB_HOST = "ib.sdkservice.example";

    public static final String ISUB_HOST = "isub.sdkservice.example";

    public static final String ICHANNEL_HOST = "ichannel.sdkservice.example";

    public static String IB_BASE_URL = "http://" + IB_HOST;

    public static String ISUB_BASE_URL = "http://" + ISUB_HOST;

    public static String ICHANNEL_BASE_URL = "http://" + ICHANNEL_HOST;

    /**
     * Reading SECURITY_HOST before its declaration works because it is a compile-time constant
     * whose value is inlined, not read from a field that is not yet set.
     */
    public static String SECURITY_BASE_URL = "https://" + ApiUrls.SECURITY_HOST;

    public static String buildIbUrl(String url) {
        return IB_BASE_URL + url;
    }

    /**
     * Unlike the other three services, this base URL uses https.
     */
    public static String buildSecurityUrl(String url) {
        return SECURITY_BASE_URL + url;
    }

    public static String buildIsubUrl(String url) {
        return ISUB_BASE_URL + url;
    }

    public static String buildIchannelUrl(String url) {
        return ICHANNEL_BASE_URL + url;
    }

    public static final String SECURITY_HOST = "security.sdkservice.example";

    public static final String IB_HOST_BACKUP = "ib.sdkservice.example";

    public static final String ISUB_HOST_BACKUP = "isub.sdkservice.example";

    public static final String SECURITY_HOST_BACKUP = "security.sdkservice.example";

    public static final String ICHANNEL_HOST_BACKUP = "ichannel.sdkservice.example";

    public static final String LOG_HOST = "log.sdkservice.example";

    public static final String LOG_HOST_BACKUP = "mon.sdkservice.example";

}
