/*
 * Lets the host hand the plug-in two objects through static state. The Initializer is given a
 * Context. The Delegate answers queries such as version, channel, region, headers and user agent,
 * and reports events. Each setter first asks the patch proxy and then stores what the plug-in
 * wrapper returns, and each getter returns its field as stored.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Static holder for the plugin's initializer and delegate; each setter replaces the previous
 * value, so the last call wins.
 */
public class CloudGameDelegateHolder {

    public interface Initializer {
        void initialize(Context context);
    }

    public interface Delegate {

        boolean isEnabled();

        ResultCallback getConfig();

        String getVersion();

        String getChannel();

        String getRegion();

        Map<String, String> getHeaders();

        String getUserAgent();

        Class getEntryClass();

        /**
         * Each event is a category, a label and an action with two long values and a JSONObject of
         * extra fields.
         */
        void reportEvent(Context context, String category, String label, String action, long value, long extValue, JSONObject extJson);
    }

    private static Initializer initializer;

    private static Delegate delegate;

    /**
     * Passed to every PatchProxy.proxy call here; the static setters pass null as the instance and
     * true as the static flag.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void setInitializer(Initializer value) {
        // A non-null patch result means the call was intercepted, and the stored initializer is
        // left unchanged.
        if (PatchProxy.proxy(new Object[]{value}, null, changeQuickRedirect, true, "76b55cb7e362e18eca68bc9caf0a29c4")
                != null) {
            return;
        }
        // What is stored is the wrapper's return value for the plugin package, cast back to the
        // interface.
        initializer = (Initializer) ZeusTransformUtils.wrapperContextForParams(value, Initializer.class, "jaldalix.plugin.cloudgame");
    }

    /**
     * Returns null until setInitializer has stored a value.
     */
    public static Initializer getInitializer() {
        return initializer;
    }

    /**
     * Returns null until setDelegate has stored a value.
     */
    public static Delegate getDelegate() {
        return delegate;
    }

    public static void setDelegate(Delegate value) {
        if (PatchProxy.proxy(new Object[]{value}, null, changeQuickRedirect, true, "8f00b3461fa45094326cb448ff939966")
                != null) {
            return;
        }
        // Works the same way as setInitializer: an intercepted call leaves the stored delegate
        // unchanged.
        delegate = (Delegate) ZeusTransformUtils.wrapperContextForParams(value, Delegate.class, "jaldalix.plugin.cloudgame");
    }
}
