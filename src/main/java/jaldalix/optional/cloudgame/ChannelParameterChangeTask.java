/*
 * A Runnable that pushes new query parameters and urls into a WsChannel, whatever state the
 * channel is in. The constructor stores the wrapped arguments. Unless the patch proxy intercepts
 * it, run updates the parameters and then hands MSG_PARAMETER_CHANGE to the channel.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.List;
import java.util.Map;

// a parameter change of a WsChannel, run on its handler
public class ChannelParameterChangeTask implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    final WsChannel connection;
    final Map params;
    final List urls;
    ChannelParameterChangeTask(final WsChannel connection,
                          final Map params, final List urls) {
        super();
        // Both arguments go through the wrapper before any field is set, and run later uses only
        // the wrapped values.
        Map wrappedParams = (Map) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "jaldalix.plugin.cloudgame");
        List wrappedUrls = (List) ZeusTransformUtils.wrapperContextForParams(urls, List.class, "jaldalix.plugin.cloudgame");
        this.connection = connection;
        this.params = wrappedParams;
        this.urls = wrappedUrls;
    }

    /**
     * This runnable has no state check, unlike the one posting MSG_CONNECT: it always replaces the
     * query parameters and hands MSG_PARAMETER_CHANGE, with the urls, to the connection.
     */
    @Override
    public void run() {
        // A non-null patch result means the call was intercepted, and nothing else runs.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "864dc5ed3442097458233dfeddf1596e") != null) {
            return;
        } else {
            // The parameters are updated before the message is handled, so MSG_PARAMETER_CHANGE is
            // handled with the new parameters already in place.
            this.connection.updateParams(this.params);
            // The message comes from the channel's handler but goes straight to handleMsg, so it
            // is handled now on this task's thread instead of joining the queue.
            this.connection.handleMsg(this.connection.mHandler.obtainMessage(WsChannel.MSG_PARAMETER_CHANGE, this.urls));
            return;
        }
    }
}
