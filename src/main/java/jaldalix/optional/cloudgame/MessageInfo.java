/*
 * A Gson-mapped envelope around a payload of type M, with a type code, a user id and an
 * acknowledgement id, written under the JSON keys type, user_id, message and ack_id.
 */
package jaldalix.optional.cloudgame;

import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class MessageInfo<M> {
    /**
     * Values for the type field. The constructor and setType accept any int without checking it.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_ACK = 1;
    public static final int TYPE_COMMAND = 2;
    public static ChangeQuickRedirect changeQuickRedirect;
    @SerializedName("type")
    private int type;
    @SerializedName("user_id")
    public String userId;
    /**
     * M is the payload type. Gson needs the generic type supplied when reading, because it is
     * erased at runtime.
     */
    @SerializedName("message")
    private M message;

    @SerializedName("ack_id")
    private String ackId;

    public MessageInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public M getMessage() {
        return message;
    }

    public void setMessage(M message) {
        this.message = message;
    }

    public String getAckId() {
        return ackId;
    }

    public void setAckId(String ackId) {
        this.ackId = ackId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "6e093d307814062538fc7e2b364f8f4c");
        if (result != null) {
            return (String) result.result;
        }
        // message prints through its own toString(), and only ackId is quoted.
        return "MessageInfo{" + "type=" + type + ", userId=" + userId + ", message=" + message + ", ackId='" + ackId + '\'' + '}';
    }
}
