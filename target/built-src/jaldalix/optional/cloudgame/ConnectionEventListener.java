package jaldalix.optional.cloudgame;

import okhttp3.Response;

/**
 * Callbacks for websocket connection events and for changes in the app or device state.
 */
public interface ConnectionEventListener {
    /**
     * websocket 连接 onOpen 事件
     */
    void onOpen();

    /**
     * Receives the okhttp3 Response that belongs to the websocket connection.
     */
    void onResponse(Response response);


    /**
     * websocket 连接 onFailure 事件
     */
    void onFailure();

    /**
     * websocket 连接 onClose 事件
     */
    void onClose();

    /**
     * 消息监控状态改变回调
     *
     * @param newState 当前新的消息监控状态
     * @see AppState#STATE_DOZE
     * @see AppState#STATE_BACKGROUND
     */
    void onStateChanged(AppState newState);
}
