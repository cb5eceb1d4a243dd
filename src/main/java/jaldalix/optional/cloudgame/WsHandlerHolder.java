/*
 * Pairs a context with a WeakHandler so that receivers registered through it run on that handler's
 * thread. WsChannelManager registers its connectivity receiver this way.
 */
package jaldalix.optional.cloudgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.bytedance.common.utility.collection.WeakHandler;

/**
 * The channel thread's handler, with the context whose broadcasts it takes on that thread.
 */
class WsHandlerHolder {
    private final Context context;
    private final WeakHandler handler;

    WsHandlerHolder(Context context, WeakHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** The receiver then gets the filter's broadcasts on the handler's thread. */
    void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The handler is passed as the scheduler, so onReceive runs on the handler's looper rather
        // than the context's main thread.
        context.registerReceiver(receiver, filter, null, handler);
    }
}
