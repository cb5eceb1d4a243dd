/*
 * Status of one channel kept as plain public fields, built either by fromJson from snake_case keys
 * or by CREATOR from a Parcel, and written back by toJson or writeToParcel. The two formats treat
 * null strings differently: a Parcel keeps a null url or error as null, while a JSON round trip
 * gives an empty string. Most methods first ask PatchProxy with their own key and return its
 * result when it is not null, skipping their body. getChannelType turns the raw channelType into a
 * ChannelType through ChannelType.fromValue.
 */
package jaldalix.optional.cloudgame;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection status of one channel, convertible to and from JSON and Parcel. The deprecated
 * errorCode is still carried by both.
 */
public class ConnectionState implements Parcelable {
    /**
     * Read by every proxy call in this class except those of the Creator, which has its own field.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    public static final Creator<ConnectionState> CREATOR = new Creator<ConnectionState>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        // A non-null patch result replaces the normal construction, here and in the other Creator
        // methods.
        @Override
        public ConnectionState createFromParcel(Parcel source) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{source}, this, changeQuickRedirect, false, "85535a7244c2113a3cd009f9651011bc");
            return proxy != null ? (ConnectionState) proxy.result : parse(source);
        }

        // createFromParcel passes through here, so a patch can take over a parcel read at either
        // method; without one, the read ends in the Parcel constructor.
        public ConnectionState parse(Parcel source) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{source}, this, changeQuickRedirect, false, "85535a7244c2113a3cd009f9651011bc");
            return proxy != null ? (ConnectionState) proxy.result : new ConnectionState(source);
        }

        @Override
        public ConnectionState[] newArray(int size) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{size}, this, changeQuickRedirect, false, "d756cf31dc8a32cc79401a8247daedaf");
            return proxy != null ? (ConnectionState[]) proxy.result : createArray(size);
        }

        // Returns an array of nulls of the given size; the caller fills the slots.
        public ConnectionState[] createArray(int size) {
            return new ConnectionState[size];
        }
    };
    /**
     * Stored under JSON key "type" and written first to a Parcel.
     */
    public int connectionType;

    /**
     * JSON key "state", second in the Parcel.
     */
    public int connectionState;

    /**
     * JSON key "url"; it can be null after a Parcel read or a direct set, but never after
     * fromJson.
     */
    public String connectionUrl;

    /**
     * JSON key "channel_id"; Integer.MIN_VALUE marks a missing key, so a missing id can be told
     * apart from id 0.
     */
    public int channelId;
    /**
     * the type of channel, see ChannelType
     */
    public int channelType;
    /**
     * 错误信息
     */
    public String error;


    /**
     * 错误码
     */
    @Deprecated
    public int errorCode;


    /**
     * json to ConnectionState
     *
     * @param socketStatJSON the json data
     */
    public static ConnectionState fromJson(JSONObject socketStatJSON) {
        // A null argument throws NullPointerException. Absent keys fall back to defaults instead
        // of failing.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{socketStatJSON}, null, changeQuickRedirect, true, "836a23262d50852c2e6cf57787a0a418");
        if (proxy != null) {
            return (ConnectionState) proxy.result;
        }
        ConnectionState socketState = new ConnectionState();
        // Missing channel_id gives Integer.MIN_VALUE, missing type or state gives -1, missing url
        // or error gives an empty string, and missing channel_type or error_code gives 0.
        socketState.channelId = socketStatJSON.optInt("channel_id", Integer.MIN_VALUE);
        // optInt coerces values: a JSON string "3" gives 3 and 3.9 gives 3, while a non-numeric
        // value such as "abc" falls back to -1.
        socketState.connectionType = socketStatJSON.optInt("type", -1);
        socketState.connectionState = socketStatJSON.optInt("state", -1);
        // optString turns a present non-string value into its text, so 7 gives "7".
        socketState.connectionUrl = socketStatJSON.optString("url", "");
        socketState.channelType = socketStatJSON.optInt("channel_type");
        socketState.error = socketStatJSON.optString("error", "");
        socketState.errorCode = socketStatJSON.optInt("error_code");
        return socketState;
    }


    /**
     * errorCode is not printed, although both JSON and Parcel carry it.
     */
    @Override
    public String toString() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "094855f7d06bd29dbe1451dcdd02cb31");
        if (proxy != null) {
            return (String) proxy.result;
        }
        return "ConnectionState{" +
                "connectionType=" + connectionType +
                ", connectionState=" + connectionState +
                ", connectionUrl='" + connectionUrl + '\'' +
                ", channelId=" + channelId +
                ", channelType=" + channelType +
                ", error='" + error + '\'' +
                '}';
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public String getConnectionUrl() {
        return connectionUrl;
    }

    public void setConnectionUrl(String connectionUrl) {
        this.connectionUrl = connectionUrl;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }


    public ConnectionState() {
    }

    /**
     * Keys match those fromJson reads, so toJson followed by fromJson gives back every int
     * unchanged, Integer.MIN_VALUE included.
     */
    public JSONObject toJson() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "4659e146250a93f29f50394a8101e8bc");
        if (proxy != null) {
            return (JSONObject) proxy.result;
        }
        // put drops a null url or error from the object, so fromJson reads it back as an empty
        // string.
        JSONObject socketStatJson = new JSONObject();
        try {
            socketStatJson.put("channel_id", channelId);
            socketStatJson.put("type", connectionType);
            socketStatJson.put("state", connectionState);
            socketStatJson.put("url", connectionUrl);
            socketStatJson.put("channel_type", channelType);
            socketStatJson.put("error", error);
            socketStatJson.put("error_code", errorCode);

        } catch (JSONException e) {
            // A failed put is only logged, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return socketStatJson;
    }

    /**
     * 错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Converts on every call; the stored value stays a raw int, so a value fromValue does not know
     * still survives JSON and Parcel round trips.
     */
    public ChannelType getChannelType() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "7bd908706c6a19e95343de714d00db59");
        if (proxy != null) {
            return (ChannelType) proxy.result;
        }
        return ChannelType.fromValue(this.channelType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are set.
        return 0;
    }

    /**
     * flags are not read; the same seven values are written for every flag setting.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // When the patch handles the write, nothing is written here, so the patch must write these
        // same fields itself.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{dest, new Integer(flags)}, this, changeQuickRedirect, false, "eab7931e7b78be94e16360b50f6d32c5");
        if (proxy != null) {
            return;
        }
        // Write order must match the read order in ConnectionState(Parcel): seven values, and the
        // strings may be null.
        dest.writeInt(this.connectionType);
        dest.writeInt(this.connectionState);
        dest.writeString(this.connectionUrl);
        dest.writeInt(this.channelId);
        dest.writeInt(this.channelType);
        dest.writeString(this.error);
        dest.writeInt(this.errorCode);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any added field must go at the
     * same position in both.
     */
    public ConnectionState(Parcel in) {
        // Layout is type, state, url, channel id, channel type, error, error code; reading url
        // before state would shift every later value.
        this.connectionType = in.readInt();
        this.connectionState = in.readInt();
        this.connectionUrl = in.readString();
        this.channelId = in.readInt();
        this.channelType = in.readInt();
        this.error = in.readString();
        this.errorCode = in.readInt();
    }
}
