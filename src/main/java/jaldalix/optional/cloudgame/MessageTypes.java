/*
 * Holds integer result codes for callbacks, and an Endpoint enum that maps the names client, game
 * and system to constants.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * Integer codes shared across the package. MemoryStreamReader reports ERROR_STREAM_READ through
 * onFailed when a read fails.
 */
public class MessageTypes {
	// Result codes
	public static final int TYPE_0 = 0;
	/**
	 * The codes run from 0 to 7 without gaps and are passed around as plain ints, not enum values.
	 */
	public static final int ERROR_SERVICE_NOT_FOUND = 1;
	public static final int TYPE_2 = 2;
	public static final int ERROR_SEND_FAILED = 3;
	public static final int ERROR_NOT_IN_CLOUD = 4;
	public static final int ERROR_VERIFY_FAILED = 5;
	public static final int ERROR_STREAM_READ = 6;
	public static final int ERROR_MESSAGE_FORMAT = 7;

	public static enum Endpoint {

		CLIENT("client"), GAME("game"), SYSTEM("system");
		public static ChangeQuickRedirect changeQuickRedirect;

		public final String name;

		Endpoint(String name) {
			this.name = name;
		}

		/**
		 * Exact, case-sensitive match: fromName("game") gives GAME, while "Game", an unknown name
		 * or null gives null.
		 */
		public static Endpoint fromName(String name) {
			PatchProxyResult result = PatchProxy.proxy(new Object[]{name}, null, changeQuickRedirect, true,
					"fef001d475455b3d3d2f0e36d7dd576f");
			if (result != null) {
				return (Endpoint) result.result;
			}
			if (CLIENT.name.equals(name)) {
				return CLIENT;
			} else if (GAME.name.equals(name)) {
				return GAME;
			} else if (SYSTEM.name.equals(name)) {
				return SYSTEM;
			}
			return null;
		}
	}
}
