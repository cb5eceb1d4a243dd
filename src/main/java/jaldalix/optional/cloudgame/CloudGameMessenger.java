/*
 * Process-wide front for one CloudMessageClient. connect() builds a fresh client from a context,
 * user id and token, and most other calls forward to whichever client the latest connect() built.
 * Text and command sends wrap the string in a TextMessage or CommandMessage and return that
 * object. Data streams are created, written, listened to and closed by a string id. Before any
 * connect() these calls find no client and return null, false or 0, or do nothing. Each public
 * method first offers its arguments to PatchProxy.proxy and returns that result instead when it is
 * non-null.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class CloudGameMessenger {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static final CloudGameMessenger getInstance() {
        return instance;
    }

    /**
     * Created eagerly when the class loads and never reassigned, so getInstance() never returns
     * null and needs no locking.
     */
    private static CloudGameMessenger instance = new CloudGameMessenger();

    /**
     * The client from the latest connect(). It stays null until the first connect(), and destroy()
     * does not clear it.
     */
    private CloudMessageClient connection;

    private CloudGameMessenger() {
    }

    public void connect(Context context, String userId, String token, MessageListener listener) {
        // A non-null proxy result means a patch handled the call, so the body is skipped.
        if (PatchProxy.proxy(new Object[]{context, userId, token, listener}, this, changeQuickRedirect, false,
                "354db17a8c7446a98b0883de5cbc2078") != null) {
            return;
        }
        // The context and listener are wrapped for the "jaldalix.plugin.cloudgame" plugin before they
        // reach the connection.
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        listener = (MessageListener) ZeusTransformUtils.wrapperContextForParams(listener, MessageListener.class, "jaldalix.plugin.cloudgame");
        MessageClientImpl client = new MessageClientImpl();
        // Each call destroys the stored connection and replaces it, and destroy acts only on the
        // latest one.
        if (connection != null) {
            connection.destroy();
        }
        // The client receives the wrapped context, a new MessageClientImpl and the credentials.
        // Its listener is attached before connect() is called on it.
        connection = new CloudMessageClient(context, client, userId, token);
        connection.setListener(listener);
        connection.connect();
    }

    public boolean isConnected() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "c7c2b387e287167a0b0e9a019bc2f504");
        if (result != null) {
            return (Boolean) result.result;
        }
        // False both before the first connect() and when the client reports it is not connected.
        return connection != null && connection.isConnected();
    }

    public TextMessage sendMessage(String message) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false,
                "d1c971b9b77477f53adf40bbc6f4badf");
        if (result != null) {
            return (TextMessage) result.result;
        }
        // The returned object is the one passed to sendText, so the caller can read its generated
        // mid and timeMillis.
        if (connection != null) {
            TextMessage msg = new TextMessage();
            msg.text = message;
            connection.sendText(msg);
            return msg;
        }
        return null;
    }

    public CommandMessage sendCommand(String command, String message) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{command, message}, this, changeQuickRedirect, false,
                "216b72d320bc15bc9c1fcbf5e2ac1f25");
        if (result != null) {
            return (CommandMessage) result.result;
        }
        if (connection != null) {
            // The command goes in the cmd field and the text in the inherited text field. It is
            // sent through sendSystem rather than sendText.
            CommandMessage cmd = new CommandMessage(command);
            cmd.text = message;
            connection.sendSystem(cmd);
            return cmd;
        }
        return null;
    }

    public String createDataStream(int capacity) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(capacity)}, this, changeQuickRedirect, false,
                "2429de4bd1a885dc4714bd1a9f6bc5fa");
        if (result != null) {
            return (String) result.result;
        }
        // Returns the client's string for the new stream, or null when connect() has not been
        // called.
        return connection != null ? connection.createDataStream(capacity) : null;
    }


    public int writeBytes(String id, byte[] data, int offset, int size) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{id, data, new Integer(offset), new Integer(size)}, this,
                changeQuickRedirect, false, "558b27ddf91ab95535984f6911a28203");
        if (result != null) {
            return (Integer) result.result;
        }
        // Returns the client's count for the write, or 0 when there is no client. offset and size
        // select the slice of data to send.
        return connection != null ? connection.sendBytes(id, data, offset, size) : 0;
    }

    public void setDataListener(String channelId, ChannelCallback listener) {
        if (PatchProxy.proxy(new Object[]{channelId, listener}, this, changeQuickRedirect, false,
                "04764a6f0e6df0732089eb4ebf0c6a5b") != null) {
            return;
        }
        // The callback is wrapped like the one in connect(). Without a client it is dropped, not
        // kept for a later connection.
        listener = (ChannelCallback) ZeusTransformUtils.wrapperContextForParams(listener, ChannelCallback.class, "jaldalix.plugin.cloudgame");
        if (connection != null) {
            connection.registerChannel(channelId, listener);
        }
    }

    public void closeStream(String channelId) {
        if (PatchProxy.proxy(new Object[]{channelId}, this, changeQuickRedirect, false,
                "aae6fbf98dc95bc601667e2a17572311") != null) {
            return;
        }
        if (connection != null) {
            connection.closeStream(channelId);
        }
    }

    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "22734b76fd4e1115c4728f33d3133902") != null) {
            return;
        }
        if (connection != null) {
            // The client stays in the field, so isConnected() afterwards depends on what the
            // destroyed client reports.
            connection.destroy();
        }
    }

    public void setDebug(boolean debug) {
        // The flag reaches the proxy as a Byte, 1 for true and 0 for false. The setting itself
        // goes to ByteLogger and needs no connection.
        if (PatchProxy.proxy(new Object[]{new Byte(debug ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false,
                "a91d1deb68a274087a4c1074f4e34953") != null) {
            return;
        }
        ByteLogger.setDebug(debug);
    }
}
