/*
 * send broadcasts the intent from the context that CloudGameApplication.getApplication returns. If
 * the intent carries a WsChannelMsg under the payload extra, the outcome is reported to the
 * callback exactly once, whether the broadcast went out, was skipped or threw.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.content.Intent;

import com.bytedance.common.utility.Logger;

/**
 * Sends the channel's intents as broadcasts from the push layer's application
 * (CloudGameApplication). A payload intent's message is reported to the SendCallback with whether
 * it went out.
 */
public class WsBroadcaster {
    private final SendCallback callback;

    public WsBroadcaster(SendCallback callback) {
        this.callback = callback;
    }

    /** A failed broadcast throws; without an application nothing is sent. */
    public void send(Intent intent) {
        Context context = CloudGameApplication.getApplication();
        // Stays false unless sendBroadcast returns normally.
        boolean sent = false;
        try {
            if (context == null) {
                Logger.e("WsChannelSdk", "no application to send " + intent.getAction() + " from");
            } else {
                context.sendBroadcast(intent);
                sent = true;
            }
        } finally {
            // Runs even when sendBroadcast throws, so the callback hears false before the
            // exception leaves send.
            Object payload = intent.getSerializableExtra("payload");
            // Intents without a WsChannelMsg payload, or a null callback, report nothing.
            if (payload instanceof WsChannelMsg && callback != null) {
                callback.onSendResult((WsChannelMsg) payload, sent);
            }
        }
    }

    public interface SendCallback {
        /**
         * Reports whether sending the given message succeeded.
         */
        void onSendResult(WsChannelMsg message, boolean success);
    }
}
