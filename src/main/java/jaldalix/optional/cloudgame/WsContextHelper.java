/*
 * Building one hands the process's Application to CloudGameApplication.init, using the context's
 * application context.
 */
package jaldalix.optional.cloudgame;

import android.app.Application;
import android.content.Context;

/**
 * Makes the application the channel manager works in the push layer's application
 * (CloudGameApplication), which WsBroadcaster sends the channel's intents from.
 */
class WsContextHelper {
    WsContextHelper(Context context) {
        Context appContext = context.getApplicationContext();
        // When the application context is not an Application, nothing is initialised.
        if (appContext instanceof Application) {
            CloudGameApplication.init((Application) appContext);
        }
    }
}
