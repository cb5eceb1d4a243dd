package jaldalix.optional.cloudgame;

import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.List;
import java.util.Map;

// posted by WsChannel.connect
public class ChannelConnectTask implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    final WsChannel connection;
    final Map urls;
    final List configs;
    ChannelConnectTask(final WsChannel connection, final Map urls, final List configs) {
        super();
        // The fields keep the values returned by the wrapper, not the raw arguments; run() reads
        // only the fields.
        Map wrappedUrls = (Map) ZeusTransformUtils.wrapperContextForParams(urls, Map.class, "jaldalix.plugin.cloudgame");
        List wrappedConfigs = (List) ZeusTransformUtils.wrapperContextForParams(configs, List.class, "jaldalix.plugin.cloudgame");
        this.connection = connection;
        this.urls = wrappedUrls;
        this.configs = wrappedConfigs;
    }

    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "587ac8fe0cd4bdeee10a9c133506cdff") != null) {
            return;
        } else {
            final int n = this.connection.getConnectState();
            // A connect starts only outside states 4, 1 and 5; in those states the urls are left
            // unchanged and the request is only logged.
            if (n != 4 && n != 1 && n != 5) {
                this.connection.updateUrls(this.urls);
                this.connection.handleMsg(this.connection.mHandler.obtainMessage(2, this.configs));
                return;
            } else {
                Log.d("WsChannelSdk_ok", "cancel connect :,current state = " + n);
                return;
            }
        }
    }
}
