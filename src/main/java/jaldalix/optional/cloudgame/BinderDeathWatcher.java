/*
 * Ties a callback to the death of a remote binder. The constructor registers the watcher with
 * linkToDeath, and binderDied first runs the DeathCallback and then unlinks the watcher from the
 * binder.
 */
package jaldalix.optional.cloudgame;

import android.os.IBinder;
import android.os.RemoteException;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class BinderDeathWatcher implements IBinder.DeathRecipient {
    public static ChangeQuickRedirect changeQuickRedirect;
    private IBinder binder;
    private DeathCallback listener;

    public interface DeathCallback {
        void onDeath();
    }

    /**
     * Both arguments are wrapped before use. If linkToDeath throws, the callback runs inside the
     * constructor, so it must be ready to fire before the watcher is built.
     */
    public BinderDeathWatcher(IBinder binder, DeathCallback deathCallback) {
        IBinder wrappedBinder = (IBinder) ZeusTransformUtils.wrapperContextForParams(binder, IBinder.class, "jaldalix.plugin.cloudgame");
        DeathCallback wrappedDeathCallback = (DeathCallback) ZeusTransformUtils.wrapperContextForParams(deathCallback, DeathCallback.class, "jaldalix.plugin.cloudgame");
        this.binder = wrappedBinder;
        this.listener = wrappedDeathCallback;
        try {
            this.binder.linkToDeath(this, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A binder that is already dead when registered ends up here, and its death is
            // reported at once.
            this.binder = null;
            binderDied();
        }
    }

    @Override
    public void binderDied() {
        // A non-null PatchProxy result takes the place of the whole body, so neither the callback
        // nor the unlink runs.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "315072289619976780e6bd3a478857b5") != null) {
            return;
        }
        DeathCallback deathCallback = this.listener;
        if (deathCallback != null) {
            deathCallback.onDeath();
        }
        // The constructor clears binder when registration fails, so no unlink is tried for a link
        // that was never made.
        IBinder iBinder = this.binder;
        if (iBinder != null) {
            iBinder.unlinkToDeath(this, 0);
        }
    }
}
