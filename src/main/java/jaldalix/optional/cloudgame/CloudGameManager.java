/*
 * Singleton facade for CloudGame that forwards each call to one CloudGameImpl, which is created
 * when the singleton is built. Every method first calls PatchProxy.proxy with its arguments and
 * changeQuickRedirect. A non-null result means a patch handled the call, so the method returns
 * that result (or just returns, if it is void) and the delegate is never reached. Context and
 * callback arguments pass through ZeusTransformUtils.wrapperContextForParams with the plugin name
 * before the delegate sees them, while plain strings and booleans go through unchanged.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class CloudGameManager implements CloudGame {
    /**
     * Public and static, so it can be assigned from outside; every PatchProxy.proxy call in this
     * class reads it.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Set once by the private constructor and never replaced, so all calls on the singleton reach
     * the same implementation.
     */
    private CloudGameImpl delegate;

    /**
     * Volatile, so a thread that sees a non-null instance outside the lock also sees a fully
     * constructed object.
     */
    private static volatile CloudGameManager instance;

    public static CloudGameManager getInstance() {
        // This is a static method, so the target is null and the static flag is true; a patch
        // result replaces the singleton outright.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                "1911a8ad01894666dfeda8afe9425c87");
        if (proxy != null) {
            return (CloudGameManager) proxy.result;
        }

        if (instance == null) {
            synchronized (CloudGameManager.class) {
                // Checked again under the lock, because two threads that both saw null at the
                // outer check would otherwise each build a manager and a CloudGameImpl.
                if (instance == null) {
                    instance = new CloudGameManager();
                }
            }
        }
        return instance;
    }

    private CloudGameManager() {
        delegate = new CloudGameImpl();
    }

    @Override
    public void init(Context context, String poolId, InitCallback callback) {
        // For void methods only the null test matters: any non-null result means the patch ran
        // instead, and the delegate is skipped.
        if (PatchProxy.proxy(new Object[]{context, poolId, callback}, this, changeQuickRedirect, false,
                "d8a4321ba5fd36fc896b8308a7ce13a5") != null) {
            return;
        }
        // Both are wrapped with the plugin name; poolId is forwarded as is.
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context,
                Context.class, "jaldalix.plugin.cloudgame");
        callback = (InitCallback) ZeusTransformUtils.wrapperContextForParams(callback,
                InitCallback.class, "jaldalix.plugin.cloudgame");
        delegate.init(context, poolId, callback);
    }

    @Override
    public CloudMessage sendMessage(String message) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false,
                "9c5c5eff991ea5093e539a8ee21671c1");
        if (proxy != null) {
            return (CloudMessage) proxy.result;
        }

        return delegate.sendMessage(message);
    }

    @Override
    public boolean isConnected() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "9976a8d47bc622d339a32bdf19ad8cef");
        if (proxy != null) {
            // The result is unboxed, so a patch must supply a Boolean here.
            return (boolean) proxy.result;
        }

        return delegate.isConnected();
    }

    @Override
    public void setDebug(boolean debug) {
        // The boolean goes into the argument array as a Byte, 1 for true and 0 for false.
        if (PatchProxy.proxy(new Object[]{new Byte(debug ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false,
                "b85abce7a82459d4685f51d61c5ea056") != null) {
            return;
        }
        delegate.setDebug(debug);
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "2a34d22815f58136b26942de927e93f3") != null) {
            return;
        }
        delegate.destroy();
    }

    @Override
    public String getProviderName() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "6aed391d06911b271f9929813ef92c83");
        if (proxy != null) {
            return (String) proxy.result;
        }

        return delegate.getProviderName();
    }

    @Override
    public void getExtra(CloudGame.ResultCallback<String> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false,
                "fb08fb5dad8bdb6e01229a4af0807d75") != null) {
            return;
        }
        // The callback is wrapped before it is handed on; getRoomInfo wraps the same way.
        callback = (CloudGame.ResultCallback<String>) ZeusTransformUtils.wrapperContextForParams(callback,
                CloudGame.ResultCallback.class, "jaldalix.plugin.cloudgame");
        delegate.getExtra(callback);
    }

    @Override
    public void getRoomInfo(CloudGame.ResultCallback<String> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false,
                "424490e1bedd96ba98a3db778932a7c2") != null) {
            return;
        }
        callback = (CloudGame.ResultCallback<String>) ZeusTransformUtils.wrapperContextForParams(callback,
                CloudGame.ResultCallback.class, "jaldalix.plugin.cloudgame");
        delegate.getRoomInfo(callback);
    }

    @Override
    public void setArchiveInfo(String archiveInfo) {
        // The archive string is forwarded unwrapped, like the message in sendMessage.
        if (PatchProxy.proxy(new Object[]{archiveInfo}, this, changeQuickRedirect, false,
                "2371e2743391abb385ba3c8ae01f73da") != null) {
            return;
        }
        delegate.setArchiveInfo(archiveInfo);
    }
}
