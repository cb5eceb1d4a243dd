/*
 * Forwards a named event and its Bundle from the host app to CloudGameBridge, first turning the
 * host Context into the plugin-side Context that the bridge expects; failures from the bridge
 * never reach the caller.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.os.Bundle;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * 发送事件
 */
public class EventSender {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void sendEvent(Context appHostContext, String event, Bundle bundle) {
        // A non-null result from the patch proxy means replacement code already ran, so the
        // original body is skipped.
        if (PatchProxy.proxy(new Object[]{appHostContext, event, bundle}, null, changeQuickRedirect, true, "6a14914778f46bdfdc15e700be627ff7") != null) {
            return;
        }
        Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(appHostContext, Context.class, "jaldalix.plugin.cloudgame");
        // Any Throwable from the bridge, errors included, is discarded, so sendEvent returns
        // normally either way.
        try {
            CloudGameBridge.sendEvent(pluginContext, event, bundle);
        } catch (Throwable ignore) {
        }
    }
}
