package jaldalix.optional.cloudgame;

import android.content.Context;

/**
 * Cloud game client contract. request and sendData return int results, and getErrorString maps an
 * int code to text.
 */
public interface CloudGameClient {
    void cancel(String key);

    String getErrorString(int code);

    void init(Context context);

    void registerCallback(String key, ChannelCallback callback);

    int request(MessageTypes.Endpoint endpoint, MessageInfo<? extends TextMessage> callback);

    int send(String key, byte[] data, int offset, int length);

    void setConnectListener(ConnectListener listener);

    void show(Context context, String title, String content);
}
