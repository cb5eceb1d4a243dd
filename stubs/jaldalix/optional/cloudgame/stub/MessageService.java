// Stand-in for the cloud device's message service: the bound service (another app on the device)
// for action com.bytedance.cloudplay.message.bytemsgsservice that relays between the game, the
// player's client ("client") and the platform ("system"). Here it plays both ends itself: it acks
// the game's texts, sends texts to the game, answers get_extra / get_room_info / set_archive_info
// from the values set on it, and moves data streams over shared memory both ways.
package jaldalix.optional.cloudgame.stub;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jaldalix.optional.cloudgame.ByteMsgInterface;
import jaldalix.optional.cloudgame.ChannelCallback;
import jaldalix.optional.cloudgame.ConnectInterface;
import jaldalix.optional.cloudgame.LockInterface;
import jaldalix.optional.cloudgame.MemoryStreamReader;
import jaldalix.optional.cloudgame.MemoryStreamWriter;
import jaldalix.optional.cloudgame.MessageInfo;
import jaldalix.optional.cloudgame.MessageTypes.Endpoint;
import jaldalix.optional.cloudgame.MiscUtils;

public class MessageService extends Service {
    public static final String ACTION = "com.bytedance.cloudplay.message.bytemsgsservice";

    /** What "system" answers to get_extra: the JSON the game reads next (token, ids, addresses). */
    public static volatile String extra = "{}";
    /** What "system" answers to get_room_info. */
    public static volatile String roomInfo = "{}";
    /** The archive_url of the last set_archive_info; "system" answers with it. */
    public static volatile String archiveUrl;

    /** Texts the game sent to the client, and the mids of client texts the game acked. */
    public static final List<String> clientTexts = new CopyOnWriteArrayList<>();
    public static final List<String> clientAcks = new CopyOnWriteArrayList<>();
    /** Bytes of each stream the game opened, by stream id; streamsEnded lists the ended ones. */
    public static final Map<String, ByteArrayOutputStream> streams = new ConcurrentHashMap<>();
    public static final List<String> streamsEnded = new CopyOnWriteArrayList<>();

    /** The connected games: pool id to the binder the game handed over in connect. */
    private static final Map<String, ByteMsgInterface> games = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void reset() {
        extra = "{}";
        roomInfo = "{}";
        archiveUrl = null;
        clientTexts.clear();
        clientAcks.clear();
        streams.clear();
        streamsEnded.clear();
        games.clear();
    }

    /** Sends text from the client to the game of poolId; returns its mid. */
    public static String sendToGame(String poolId, String text) throws RemoteException, JSONException {
        String mid = UUID.randomUUID().toString();
        games.get(poolId).sendMessage(Endpoint.CLIENT.name, Endpoint.GAME.name, envelope(MessageInfo.TYPE_TEXT, poolId, message(mid, text), null));
        return mid;
    }

    /** Opens a stream from the client to the game of poolId; write to it and close it. */
    public static MemoryStreamWriter openStream(String poolId, int capacity) throws RemoteException {
        MemoryStreamWriter writer = new MemoryStreamWriter(capacity);
        games.get(poolId).sendFile(writer.getMemoryName(), capacity, writer.getDescriptor(), writer.getFlowControl());
        return writer;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ConnectInterface.ConnectInterfaceStub() {
            @Override
            public IBinder connect(String poolId, String packageName, String accessKey, IBinder client) {
                if (client == null || !MiscUtils.md5Hex(packageName).equals(accessKey)) {
                    return null;
                }
                games.put(poolId, ByteMsgInterface.Stub.asInterface(client));
                return new Session(poolId);
            }

            @Override
            public void disconnect(String poolId) {
                games.remove(poolId);
            }
        };
    }

    /** The service's side of one game's connection; replies go out on the service's thread. */
    private class Session extends ByteMsgInterface.Stub {
        private final String poolId;

        Session(String poolId) {
            this.poolId = poolId;
        }

        @Override
        public void sendMessage(String from, String to, String json) {
            handler.post(() -> {
                try {
                    receive(to, new JSONObject(json));
                } catch (JSONException | RemoteException e) {
                    e.printStackTrace();
                }
            });
        }

        private void receive(String to, JSONObject envelope) throws JSONException, RemoteException {
            ByteMsgInterface game = games.get(poolId);
            JSONObject message = envelope.optJSONObject("message");
            if (Endpoint.CLIENT.name.equals(to)) {
                if (envelope.getInt("type") == MessageInfo.TYPE_ACK) {
                    clientAcks.add(envelope.getString("ack_id"));
                } else if (envelope.getInt("type") == MessageInfo.TYPE_TEXT) {
                    clientTexts.add(message.getString("text"));
                    game.sendMessage(Endpoint.CLIENT.name, Endpoint.GAME.name, envelope(MessageInfo.TYPE_ACK, poolId, null, message.getString("mid")));
                }
            } else if (Endpoint.SYSTEM.name.equals(to) && envelope.getInt("type") == MessageInfo.TYPE_COMMAND) {
                String cmd = message.getString("cmd");
                String answer;
                if ("get_extra".equals(cmd)) {
                    answer = extra;
                } else if ("get_room_info".equals(cmd)) {
                    answer = roomInfo;
                } else if ("set_archive_info".equals(cmd)) {
                    archiveUrl = new JSONObject(message.getString("text")).optString("archive_url", null);
                    answer = archiveUrl;
                } else {
                    return;
                }
                // The platform answers with a bare command message, not an envelope.
                game.sendMessage(Endpoint.SYSTEM.name, Endpoint.GAME.name, message(UUID.randomUUID().toString(), answer).put("cmd", cmd).toString());
            }
        }

        @Override
        public void sendFile(String streamId, int capacity, ParcelFileDescriptor pfd, LockInterface lock) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            streams.put(streamId, data);
            MemoryStreamReader reader = new MemoryStreamReader(streamId, capacity, pfd, lock);
            reader.setListener(new ChannelCallback() {
                @Override
                public void onBinaryMessage(String id, byte[] bytes) {
                    data.write(bytes, 0, bytes.length);
                }

                @Override
                public void onClose() {
                    streamsEnded.add(streamId);
                }

                @Override
                public void onFailed(int code, String reason) {
                }
            });
            reader.start();
        }

        @Override
        public void sendStatus(String cmd, String data) {
        }
    }

    private static JSONObject message(String mid, String text) throws JSONException {
        return new JSONObject().put("mid", mid).put("text", text).put("time", System.currentTimeMillis());
    }

    private static String envelope(int type, String poolId, JSONObject message, String ackId) throws JSONException {
        return new JSONObject().put("type", type).put("user_id", poolId).put("message", message).put("ack_id", ackId).toString();
    }
}
