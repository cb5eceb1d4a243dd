/*
 * Declares the operations each cloud-game messaging provider offers: setup with an InitCallback,
 * text messaging, command-style queries answered through ResultCallback, and teardown.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

/**
 * 云游戏交互SDK接口
 */
public interface CloudGame {

    void init(Context context, String poolId, InitCallback callback);

    void getExtra(ResultCallback<String> callback);

    void getRoomInfo(ResultCallback<String> callback);

    void destroy();

    boolean isConnected();

    CloudMessage sendMessage(String message);

    void setArchiveInfo(String archiveInfo);

    String getProviderName();

    void setDebug(boolean isDebug);

    interface ResultCallback<T> {
        void receive(T result);
    }
}
