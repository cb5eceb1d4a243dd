/*
 * Reports each send result to the debug log under the WsChannelSdk tag, with the message's channel
 * and sequence id; nothing else happens on failure.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.common.utility.Logger;

/**
 * Logs each message's send result.
 */
public class DefaultSendCallback implements WsBroadcaster.SendCallback {
    @Override
    public void onSendResult(WsChannelMsg message, boolean success) {
        Logger.d("WsChannelSdk", "send " + (success ? "succeeded" : "failed") + ": channel "
                + message.getChannelId() + " seqId = " + message.getSeqId());
    }
}
