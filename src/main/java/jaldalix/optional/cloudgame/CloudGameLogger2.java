package jaldalix.optional.cloudgame;

import android.util.Log;

/**
 * The object-storage helpers' logger.
 */
public class CloudGameLogger2 {
    private static final String TAG = "CloudGameTos";
    private static final CloudGameLogger2 LOGGER = new CloudGameLogger2();

    public static CloudGameLogger2 getLogger() {
        return LOGGER;
    }

    public void debug(String msg) {
        Log.d(TAG, msg);
    }
}
