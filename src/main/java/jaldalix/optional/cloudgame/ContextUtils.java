/*
 * Static helpers that return the class loader which loaded ContextUtils, rather than the thread's
 * context loader, and wrap a Context for the cloudgame plugin through ZeusTransformUtils.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class ContextUtils {
    public static ClassLoader getClassLoader() {
        return ContextUtils.class.getClassLoader();
    }

    /**
     * Returns the context wrapped for the "jaldalix.plugin.cloudgame" plugin.
     */
    public static Context wrapContext(Context context) {
        return (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
    }
}
