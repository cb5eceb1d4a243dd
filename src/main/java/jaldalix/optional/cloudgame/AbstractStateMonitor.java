/*
 * Base for monitors that receive websocket connection events and app-state changes for a channel
 * meta of type T; subclasses implement attach to hook onto a lifecycle trigger with a Handler.
 */
package jaldalix.optional.cloudgame;

import android.os.Handler;

import com.meituan.robust.ChangeQuickRedirect;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public abstract class AbstractStateMonitor<T extends ChannelMeta> implements ConnectionEventListener {
    public static ChangeQuickRedirect changeQuickRedirect;
    protected T meta;

    public AbstractStateMonitor(T meta) {
        // The meta is passed through ZeusTransformUtils with the plugin id before it is stored.
        this.meta = (T) ZeusTransformUtils.wrapperContextForParams(meta, ChannelMeta.class, "jaldalix.plugin.cloudgame");
    }

    public abstract void attach(LifecycleTrigger lifeCycleTrigger, Handler handler);
}
