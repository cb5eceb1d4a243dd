package jaldalix.optional.cloudgame;

import okhttp3.WebSocket;

/**
 * Description:云游戏webSocket
 */
public interface CloudWebSocket extends WebSocket {
    /**
     * 发送心跳包
     */
    void sendPing();
}
