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
    final Map urls;
    final List configs;
    ChannelParameterChangeTask(final WsChannel connection,
                          final Map urls, final List configs) {
        super();
        Map wrappedUrls = (Map) ZeusTransformUtils.wrapperContextForParams(urls, Map.class, "jaldalix.plugin.cloudgame");
        List wrappedConfigs = (List) ZeusTransformUtils.wrapperContextForParams(configs, List.class, "jaldalix.plugin.cloudgame");
        this.connection = connection;
        this.urls = wrappedUrls;
        this.configs = wrappedConfigs;
    }

    /**
     * This runnable has no state check, unlike the one posting message 2: it always replaces the
     * urls and hands message 7 to the connection.
     */
    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "864dc5ed3442097458233dfeddf1596e") != null) {
            return;
        } else {
            // The urls are updated before the message is handled, so message 7 is handled with the
            // new urls already in place.
            this.connection.updateUrls(this.urls);
            this.connection.handleMsg(this.connection.mHandler.obtainMessage(7, this.configs));
            return;
        }
    }
}
