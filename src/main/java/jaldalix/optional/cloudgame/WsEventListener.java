package jaldalix.optional.cloudgame;

import org.json.JSONObject;

public interface WsEventListener {
  /**
   * @see ConnectEvent
   */
  void onReceiveConnectEvent(ConnectEvent event, JSONObject jsonObject);

  /**
   * Gets each WsChannelMsg; connect changes arrive separately through onReceiveConnectEvent.
   */
  void onReceiveMsg(WsChannelMsg message);
}
