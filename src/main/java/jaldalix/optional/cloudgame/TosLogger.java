/*
 * One shared instance; debug writes to Android's debug log under the tag CloudGameTos.
 */
package jaldalix.optional.cloudgame;

import android.util.Log;

/**
 * The object-storage helpers' logger.
 */
public class TosLogger {
    private static final String TAG = "CloudGameTos";
    private static final TosLogger LOGGER = new TosLogger();

    public static TosLogger getLogger() {
        return LOGGER;
    }

    public void debug(String msg) {
        Log.d(TAG, msg);
    }
}
