package jaldalix.optional.cloudgame;

import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * Text message carrying a "cmd" field, plus the inherited mid, text and time.
 */
public class CommandMessage extends TextMessage {
    public static ChangeQuickRedirect changeQuickRedirect;

    @SerializedName("cmd")
    public String command;

    /**
     * The caller sets text after construction.
     */
    public CommandMessage(String command) {
        this.command = command;
    }

    @Override
    public String toString() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "65a5f7cdce0f60e63f3cca7be343801f");
        if (result != null) {
            return (String) result.result;
        }
        return "Cmd{" + "mid='" + mid + '\'' + ", cmd='" + command + '\'' + ", text='" + text + '\'' + ", timeMillis=" + timeMillis + '}';
    }
}
