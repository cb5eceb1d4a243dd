package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.channel.IWsChannelClient;

import org.json.JSONObject;

/**
 * onBinaryMessage gets raw bytes with a channelId, separate from the parsed connection states
 * passed to onMessage.
 */
public interface WsChannelCallback {
    void onCommand(String command, JSONObject msg);

    void onPing();

    void onEvent(IWsChannelClient wsChannel, int channelId, JSONObject dataObj);

    void onMessage(IWsChannelClient wsChannel, ConnectionState connectionState);

    void onBinaryMessage(int channelId, byte[] data);

    void onSendResult(WsChannelMsg message, boolean success);

    void onPong();
}
