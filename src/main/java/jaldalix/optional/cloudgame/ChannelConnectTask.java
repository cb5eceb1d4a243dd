/*
 * A Runnable that asks a WsChannel to connect with new query parameters and urls. It reads the
 * channel's state when it runs, not when it is posted. If a connect is allowed, the parameters are
 * stored first and MSG_CONNECT with the urls follows, so the connect sees the new parameters.
 */
package jaldalix.optional.cloudgame;

import android.util.Log;

import com.bytedance.common.wschannel.event.ConnectionState;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.List;
import java.util.Map;

// posted by WsChannel.connect
public class ChannelConnectTask implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    final WsChannel connection;
    final Map params;
    final List urls;
    ChannelConnectTask(final WsChannel connection, final Map params, final List urls) {
        super();
        // The fields keep the values returned by the wrapper, not the raw arguments; run() reads
        // only the fields.
        Map wrappedParams = (Map) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "jaldalix.plugin.cloudgame");
        List wrappedUrls = (List) ZeusTransformUtils.wrapperContextForParams(urls, List.class, "jaldalix.plugin.cloudgame");
        this.connection = connection;
        this.params = wrappedParams;
        this.urls = wrappedUrls;
    }

    @Override
    public void run() {
        // A non-null patch result means the call was intercepted, and the task then does nothing.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "587ac8fe0cd4bdeee10a9c133506cdff") != null) {
            return;
        } else {
            final int state = this.connection.getConnectState();
            // A connect starts only when not connected, connecting or waiting to retry; in those
            // states the parameters are left unchanged and the request is only logged.
            if (state != ConnectionState.CONNECTED.ordinal() && state != ConnectionState.CONNECTING.ordinal()
                    && state != WsChannel.STATE_RETRY_WAITING) {
                this.connection.updateParams(this.params);
                // The message comes from the channel's handler but goes straight to handleMsg
                // instead of the queue, so it is handled on the thread running this task.
                this.connection.handleMsg(this.connection.mHandler.obtainMessage(WsChannel.MSG_CONNECT, this.urls));
                return;
            } else {
                Log.d("WsChannelSdk_ok", "cancel connect :,current state = " + state);
                return;
            }
        }
    }
}
