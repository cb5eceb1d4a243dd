/*
 * Talks to the cloud runtime through the shared CloudGameMessenger instance. init connects with
 * clientListener, plain text goes out through sendMessage, and named commands go out through
 * sendCommand. Replies to commands come back as system messages and are matched to waiting
 * callbacks by command name. Readiness, failures, status and payload events are forwarded to the
 * InitCallback given to init. destroy tears down the messenger and drops that callback, after
 * which listener events are ignored.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BtdCloudGame implements CloudGame {
    static final String GET_EXTRA = "get_extra";
    static final String GET_ROOM_INFO = "get_room_info";
    static final String SET_ARCHIVE_INFO = "set_archive_info";

    private InitCallback initCallback;
    private CloudGameMessenger client;

    /**
     * Pending command callbacks keyed by command name, so only one request per command can wait at
     * a time; a second getExtra before the reply replaces the first callback, which then never
     * fires.
     */
    private Map<String, ResultCallback<String>> callBackMap = new HashMap<>();

    private MessageListener clientListener = new MessageListener() {
        @Override
        public void onReady() {
            if (initCallback != null) {
                initCallback.onReady();
            }
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            if (initCallback != null) {
                // 错误码4表示当前不在云游戏环境中
                if (errCode == MessageTypes.ERROR_NOT_IN_CLOUD) {
                    // Reporting onNotCloudRuntime instead of onFailed lets a caller such as
                    // CloudGameImpl move on to another provider; destroy() also clears
                    // initCallback, so later events from this connection are dropped.
                    initCallback.onNotCloudRuntime();
                    destroy();
                } else {
                    initCallback.onFailed(errCode, errMsg);
                }
            }
        }

        @Override
        public void onStatus(int code, String message, String payload) {
            if (initCallback != null) {
                initCallback.onStatus(code, message, payload);
            }
        }

        @Override
        public void onStreamAdded(String streamId) {

        }

        @Override
        public void onPayload(String poolId, TextMessage payload) {
            if (initCallback != null) {
                initCallback.onMessage(poolId, new CloudMessage(payload.mid, payload.text));
            }
        }

        @Override
        public void onSystemMessage(CommandMessage systemMessage) {
            // remove rather than get, so each callback fires at most once and a repeated reply for
            // the same command finds nothing.
            ResultCallback<String> callback = callBackMap.remove(systemMessage.command);
            if (callback != null) {
                callback.receive(systemMessage.text);
            }
        }
    };

    @Override
    public void init(Context context, String poolId, InitCallback callback) {
        client = CloudGameMessenger.getInstance();
        initCallback = callback;
        // The third argument is the digest that MiscUtils.md5Hex produces from the app's package
        // name.
        client.connect(context, poolId, MiscUtils.md5Hex(context.getPackageName()), clientListener);
    }

    @Override
    public CloudMessage sendMessage(String message) {
        if (client != null) {
            TextMessage payload = client.sendMessage(message);
            CloudMessage returnMsg = new CloudMessage();
            returnMsg.mid = payload.mid;
            returnMsg.message = payload.text;
            return returnMsg;
        }
        return null;
    }

    @Override
    public boolean isConnected() {
        if (client != null) {
            return client.isConnected();
        }
        return false;
    }

    @Override
    public void setDebug(boolean isDebug) {
        if (client != null) {
            client.setDebug(isDebug);
        }
    }

    @Override
    public void destroy() {
        if (client != null) {
            client.destroy();
        }
        initCallback = null;
    }

    @Override
    public void getExtra(ResultCallback<String> callback) {
        // The callback is stored before the command is sent, so a reply that arrives quickly still
        // finds it.
        callBackMap.put(GET_EXTRA, callback);
        if (client != null) {
            client.sendCommand(GET_EXTRA, "");
        }
    }

    @Override
    public void getRoomInfo(ResultCallback<String> callback) {
        callBackMap.put(GET_ROOM_INFO, callback);
        if (client != null) {
            client.sendCommand(GET_ROOM_INFO, "");
        }
    }

    @Override
    public void setArchiveInfo(String url) {
        if (client != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("archive_url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // For url "x" the command text is {"archive_url":"x"}; with a null url the key is left
            // out and "{}" is sent.
            client.sendCommand(SET_ARCHIVE_INFO, object.toString());
        }
    }

    @Override
    public String getProviderName() {
        return "BTD";
    }
}
