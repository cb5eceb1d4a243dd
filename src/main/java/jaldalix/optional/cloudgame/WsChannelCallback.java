package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.channel.IWsChannelClient;

import org.json.JSONObject;

/**
 * onBinaryMessage gets raw bytes with a cloudId, separate from the parsed packets passed to
 * onMessage.
 */
public interface WsChannelCallback {
    void onCommand(String command, JSONObject msg);

    void onPing();

    void onEvent(IWsChannelClient wsChannel, int cloudId, JSONObject dataObj);

    void onMessage(IWsChannelClient wsChannel, ConnectionState message);

    void onBinaryMessage(int cloudId, byte[] data);

    void onSendResult(WsChannelMsg message, boolean success);

    void onPong();
}
