/*
 * Lazily creates one shared WeakHandler and posts Runnables to it. The static sHandler comes from
 * whichever runs first: setupHandler, using a caller-supplied thread, or the singleton
 * constructor, using PushThread's handler or a fallback "WsHT" thread. Calling setupHandler before
 * getInstance therefore decides which thread runs posted work. Each public method first asks
 * PatchProxy; when it returns a result, the method body is skipped.
 */
package jaldalix.optional.cloudgame;

import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class WsThreadHandler implements WeakHandler.IHandler {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static WeakHandler sHandler;
    private static volatile WsThreadHandler sInstance;

    private WsThreadHandler() {
        WeakHandler handler;
        // Keeps a handler already installed by setupHandler instead of replacing it.
        if (sHandler == null) {
            try {
                handler = PushThread.getInstance().getHandler();
            } catch (Throwable e) {
                // Shared thread unavailable: run on a dedicated one instead.
                HandlerThread handlerThread = new HandlerThread("WsHT");
                handlerThread.start();
                // Passing this as the callback means plain messages are ignored, because handleMsg
                // is empty; only posted Runnables do work.
                handler = new WeakHandler(handlerThread.getLooper(), this);
            }
            sHandler = handler;
        }
    }

    public static void setupHandler(HandlerThread handlerThread) {
        if (PatchProxy.proxy(new Object[]{handlerThread}, null, changeQuickRedirect, true, "55696990de9c507e3a91434e70092229") != null) {
            return;
        }
        synchronized (WsThreadHandler.class) {
            if (sHandler == null) {
                // Has no effect once a handler already exists, whether set here or by the
                // constructor.
                sHandler = new WeakHandler(handlerThread.getLooper(), new WeakHandler.IHandler() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    public void handleMsg(Message message) {
                    }
                });
            }
        }
    }

    public static WsThreadHandler getInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "c1367748072071d1b57263404902fa52");
        if (proxy != null) {
            return (WsThreadHandler) proxy.result;
        }
        // Double-checked locking: the volatile field ensures other threads see a fully built
        // instance, and the constructor runs inside the lock.
        if (sInstance == null) {
            synchronized (WsThreadHandler.class) {
                if (sInstance == null) {
                    sInstance = new WsThreadHandler();
                }
            }
        }
        return sInstance;
    }

    public WeakHandler getHandler() {
        return sHandler;
    }

    public void post(Runnable runnable) {
        if (PatchProxy.proxy(new Object[]{runnable}, this, changeQuickRedirect, false, "0c904f0cc046ea8f5e587fab9548569c") != null) {
            return;
        }
        // Forwards with a delay of 0, so postDelayed posts the Runnable without delay.
        postDelayed((Runnable) ZeusTransformUtils.wrapperContextForParams(runnable, Runnable.class, "jaldalix.plugin.cloudgame"), 0L);
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (PatchProxy.proxy(new Object[]{runnable, new Long(delay)}, this, changeQuickRedirect, false, "08026d33c11d3322e125d210d7b0671b") != null) {
            return;
        }
        Runnable wrappedRunnable = (Runnable) ZeusTransformUtils.wrapperContextForParams(runnable, Runnable.class, "jaldalix.plugin.cloudgame");
        // Any nonpositive delay, such as -5, is treated as immediate.
        if (delay <= 0) {
            sHandler.post(wrappedRunnable);
        } else {
            sHandler.postDelayed(wrappedRunnable, delay);
        }
    }

    @Override // com.bytedance.common.utility.collection.WeakHandler.IHandler
    public void handleMsg(Message message) {
    }
}
