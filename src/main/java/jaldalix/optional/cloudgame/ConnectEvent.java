/*
 * Fixed record of a connection-state change on one channel, pairing the websocket ConnectionState
 * with the channel type and numeric channel id, all final and set once in the constructor.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.event.ConnectionState;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class ConnectEvent {
  public static ChangeQuickRedirect changeQuickRedirect;
  public final ConnectionState connectionState;
  public final ChannelType type;
  public final int mChannelId;

  public ConnectEvent(ConnectionState connectionState, ChannelType type, int channelId) {
    this.connectionState = connectionState;
    this.type = type;
    this.mChannelId = channelId;
  }

  @Override public String toString() {
    // When a Robust patch returns a result it replaces this string; otherwise all three fields are
    // printed.
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,"925dfc77338a41171a6e144d3e374f36");
    if (proxy != null)
    {
      return (String)proxy.result;
    }
    return "ConnectEvent{mType=" + type + ", connectionState=" + connectionState + ", mChannelId=" + mChannelId + "}";
  }
}
