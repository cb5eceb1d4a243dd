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

    void registerCallback(String key, MessageCallback callback);

    int request(RequestApi.Endpoint endpoint, RequestCallback<? extends Response> callback);

    int sendData(String key, byte[] data, int offset, int length);

    void setConnectListener(ConnectListener listener);

    void show(Context context, String title, String content);
}
