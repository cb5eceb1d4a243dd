package jaldalix.optional.cloudgame;

import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * Gson-serialised chat message. The mid and time fields are assigned at construction, so every
 * instance carries its own id and creation time.
 */
public class TextMessage {
	public static ChangeQuickRedirect changeQuickRedirect;

	@SerializedName("mid")
	public String mid = MiscUtils.randomUuid();

	@SerializedName("text")
	public String text;

	@SerializedName("time")
	public long timeMillis = System.currentTimeMillis();

	@Override
	public String toString() {
		PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
				"c670722b5ba47f1f557961017644a863");
		if (result != null) {
			return (String) result.result;
		}
		// The label reads "Message" rather than the class name.
		return "Message{" + "mid='" + mid + '\'' + ", text='" + text + '\'' + ", timeMillis=" + timeMillis + '}';
	}
}
