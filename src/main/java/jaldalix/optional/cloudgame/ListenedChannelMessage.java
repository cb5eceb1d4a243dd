/*
 * Pairs a channel message with a listener, copying the message through the base constructor while
 * keeping the original instance.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public final class ListenedChannelMessage extends WsChannelMsg {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final WsChannelMsg message;
    private final MessageListener listener;

    ListenedChannelMessage(WsChannelMsg wsMsg, MessageListener listener) {
        super(wsMsg);
        this.message = wsMsg;
        // The listener is wrapped for the named plugin context before it is stored, so getListener
        // returns the wrapper.
        MessageListener wrappedListener = (MessageListener) ZeusTransformUtils.wrapperContextForParams(listener, MessageListener.class, "jaldalix.plugin.cloudgame");
        this.listener = wrappedListener;
    }

    WsChannelMsg getMessage() {
        return this.message;
    }

    public final MessageListener getListener() {
        return this.listener;
    }
}
