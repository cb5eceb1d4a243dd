package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import okhttp3.Response;

import okio.ByteString;

/**
 * Base for cloud game socket callbacks. Every handler does nothing by default, so subclasses
 * override only the events they handle.
 */
public abstract class CloudWebSocketListener {
    /**
     * Hot patch hook checked at the start of every method. While it is null, the original bodies
     * run.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public void onClosing(CloudWebSocket cloudWebSocket, int code, String reason) {
        // A non-null result means a patch has handled the call, so the default body is skipped.
        // The int code is boxed because the arguments travel as an Object array.
        if (PatchProxy.proxy(new Object[]{cloudWebSocket, new Integer(code), reason}, this, changeQuickRedirect, false, "5100079f064fe91a9c9b06e99f5c0381") != null) {
            return;
        }
        CloudWebSocket wrappedWebSocket = (CloudWebSocket) ZeusTransformUtils.wrapperContextForParams(cloudWebSocket, CloudWebSocket.class, "jaldalix.plugin.cloudgame");
    }

    public void onTextMessage(CloudWebSocket cloudWebSocket, String text) {
        if (PatchProxy.proxy(new Object[]{cloudWebSocket, text}, this, changeQuickRedirect, false, "e07ea5ebbca9147c2914cd7568ae52f0") != null) {
            return;
        }
        CloudWebSocket wrappedWebSocket = (CloudWebSocket) ZeusTransformUtils.wrapperContextForParams(cloudWebSocket, CloudWebSocket.class, "jaldalix.plugin.cloudgame");
    }

    public void onFailure(CloudWebSocket cloudWebSocket, Throwable throwable, Response response) {
        if (PatchProxy.proxy(new Object[]{cloudWebSocket, throwable, response}, this, changeQuickRedirect, false, "4d7b20ac7ff46db08f64d4ed84e0c644") != null) {
            return;
        }
        CloudWebSocket wrappedWebSocket = (CloudWebSocket) ZeusTransformUtils.wrapperContextForParams(cloudWebSocket, CloudWebSocket.class, "jaldalix.plugin.cloudgame");
    }

    public void onClosed(CloudWebSocket cloudWebSocket, int code, String reason) {
        if (PatchProxy.proxy(new Object[]{cloudWebSocket, new Integer(code), reason}, this, changeQuickRedirect, false, "0ef5a526fea27ecba1e2dbaf9e6821da") != null) {
            return;
        }
        CloudWebSocket wrappedWebSocket = (CloudWebSocket) ZeusTransformUtils.wrapperContextForParams(cloudWebSocket, CloudWebSocket.class, "jaldalix.plugin.cloudgame");
    }

    /**
     * Every handler has the same shape: the patch check comes first, then the socket is passed
     * through the wrapper for the "jaldalix.plugin.cloudgame" package.
     */
    public void onOpen(CloudWebSocket cloudWebSocket, Response response) {
        if (PatchProxy.proxy(new Object[]{cloudWebSocket, response}, this, changeQuickRedirect, false, "82d5f4c811f94001379e0681b8589028") != null) {
            return;
        }
        CloudWebSocket wrappedWebSocket = (CloudWebSocket) ZeusTransformUtils.wrapperContextForParams(cloudWebSocket, CloudWebSocket.class, "jaldalix.plugin.cloudgame");
    }

    public void onBinaryMessage(CloudWebSocket cloudWebSocket, ByteString bytes) {
        if (PatchProxy.proxy(new Object[]{cloudWebSocket, bytes}, this, changeQuickRedirect, false, "bc3fa67ea40513e76c300fb5daabcfd5") != null) {
            return;
        }
        CloudWebSocket wrappedWebSocket = (CloudWebSocket) ZeusTransformUtils.wrapperContextForParams(cloudWebSocket, CloudWebSocket.class, "jaldalix.plugin.cloudgame");
    }

    public void onPong(CloudWebSocket cloudWebSocket, ByteString buffer) {
        if (PatchProxy.proxy(new Object[]{cloudWebSocket, buffer}, this, changeQuickRedirect, false, "9c24edbed309d72a8202b4af399aebab") != null) {
            return;
        }
        CloudWebSocket wrappedWebSocket = (CloudWebSocket) ZeusTransformUtils.wrapperContextForParams(cloudWebSocket, CloudWebSocket.class, "jaldalix.plugin.cloudgame");
    }
}
