/*
 * Routes channel callbacks to per-channel handlers. Each callback first offers the call to the
 * Robust patch hook. It then looks up the ChannelHandler registered in ChannelRegistry for the
 * event's channel id and forwards the call, dropping it when no handler is found.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.event.ConnectionState;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.json.JSONObject;

public final class ChannelCallbackDispatcher implements ChannelConnection.SendCallback {
    /**
     * Passed to every PatchProxy.proxy call below, so a patch it carries can take over that
     * method.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void onPayloadSent(String payloadMd5, boolean sendResult) {
    }

    @Override
    public void onMessageReceived(WsChannelMsg wsChannelMsg) {
        // A non-null result means a hotfix patch handled the call
        if (PatchProxy.proxy(new Object[]{wsChannelMsg}, this, changeQuickRedirect, false, "91b0569db80469cd6879615b4a37b010") != null) {
            return;
        }
        // A null message has no channel id to route by, so it is dropped.
        if (wsChannelMsg == null) {
            return;
        }
        // Messages for a channel with no registered handler are discarded without notice.
        ChannelHandler channel = ChannelRegistry.findHandler(wsChannelMsg.getChannelId());
        if (channel != null) {
            channel.onMessageReceived(wsChannelMsg);
        }
    }

    @Override
    public void onReceiveConnectEvent(ConnectEvent connectEvent, JSONObject customParams) {
        if (PatchProxy.proxy(new Object[]{connectEvent, customParams}, this, changeQuickRedirect, false, "447e215434715d7caffd5cea13670afa") != null) {
            return;
        }
        // A null event has no channel id, so nothing is forwarded.
        if (connectEvent == null) {
            return;
        }
        ChannelHandler channel = ChannelRegistry.findHandler(connectEvent.mChannelId);
        if (channel != null) {
            channel.onReceiveConnectEvent(connectEvent, customParams);
        }
    }

    @Override
    public void onConnectionStateChanged(int channelId, ConnectionState connectionState) {
        // The int id is boxed as an Integer to fit the Object[] that PatchProxy takes.
        if (PatchProxy.proxy(new Object[]{new Integer(channelId), connectionState}, this, changeQuickRedirect, false, "193616e3b41f91c825072f25f6b6548b") != null) {
            return;
        }
        ChannelHandler channel = ChannelRegistry.findHandler(channelId);
        if (channel != null) {
            channel.onConnectionStateChanged(connectionState);
        }
    }

    @Override
    public void onMessageSent(WsChannelMsg msg, boolean result) {
        // The boolean reaches the patch as a Byte, 1 for true and 0 for false.
        if (PatchProxy.proxy(new Object[]{msg, new Byte(result ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, "5244e26eb092cad39b3127f2627bf93f") != null) {
            return;
        }
        ChannelHandler channel = ChannelRegistry.findHandler(msg.getChannelId());
        if (channel != null) {
            channel.onMessageSent(msg, result);
        }
    }
}
