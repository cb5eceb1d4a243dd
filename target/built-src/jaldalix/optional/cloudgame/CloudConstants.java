package jaldalix.optional.cloudgame;

public final class CloudConstants {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_ZERO = 0;

    public static final int CODE_106 = 106;
    public static final int CODE_306 = 306;
    public static final int CODE_305 = 305;
    public static final int CODE_100 = 100;

    public static final long TIMEOUT_A = 2L;

    public static final long TIMEOUT_B = 20L;
    public static final long RETRY_COUNT = 3L;

    public static final int LIMIT_A = 2;
    public static final int LIMIT_B = 2;


    public static final int MODE_ONE = 1;

    public static final String TAG_PREFIX = "m_";

    public static String apiBaseUrl = "http://saas-rel.cloudgame.example:8081/s/rest/api";

    public static final String CLOUD_TAG = "cloud";
}
