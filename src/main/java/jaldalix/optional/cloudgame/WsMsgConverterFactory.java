/*
 * Holds the process-wide MessageConverter. It is a ProtoFrameCodec until setConverter installs
 * another, and getConverter always answers whichever is current.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class WsMsgConverterFactory {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Built once at class load and used as the value the converter field starts from.
     */
    private static MessageConverter defaultConverter = new ProtoFrameCodec();

    /**
     * Starts as the default converter, and setConverter only ever replaces it with a non-null
     * value.
     */
    private static MessageConverter converter = defaultConverter;

    public static MessageConverter getConverter() {
        return converter;
    }

    public static void setConverter(MessageConverter converter) {
        // A non-null proxy result ends the call with the converter unchanged.
        if (PatchProxy.proxy(new Object[] { converter }, null, changeQuickRedirect, true, "2736e465ef302f7b96ebf41dd7164e1a") != null) {
            return;
        }

        // The argument is wrapped with the plugin name, and the returned object, not the argument,
        // is what gets stored.
        MessageConverter newConverter = (MessageConverter) ZeusTransformUtils.wrapperContextForParams(converter, MessageConverter.class, "jaldalix.plugin.cloudgame");
        // If wrapping returns null, the current converter stays in place.
        if (newConverter == null) {
            return;
        }
        WsMsgConverterFactory.converter = newConverter;
    }
}
