package jaldalix.optional.cloudgame;

import android.content.Context;
import android.content.Intent;

/**
 * EventTracker extends this, so every tracker must also accept these host callbacks.
 */
public interface CloudGameHook {

    /**
     * @param context 宿主传入的 Context
     */
    void attachContext(Context context);

    void onCreate();

    /**
     * @param intent 宿主发出的 Intent
     */
    void handleIntent(Intent intent);

}
