package jaldalix.optional.cloudgame;

import android.content.Context;

/**
 * Cloud game client contract: connect and destroy the link, send requests, and create, write and
 * close data streams. request and send return int results.
 */
public interface CloudGameClient {
    void closeStream(String streamId);

    String createDataStream(int capacity);

    void destroy(Context context);

    void registerCallback(String streamId, ChannelCallback callback);

    int request(MessageTypes.Endpoint endpoint, MessageInfo<? extends TextMessage> message);

    int send(String streamId, byte[] data, int offset, int length);

    void setConnectListener(ConnectListener listener);

    void connect(Context context, String appId, String accessKey);
}
