/*
 * Reports whether the device runs MIUI 12 or newer. It first checks ToolUtils.isMiui, then parses
 * the version-name system property, which it reads through one shared SystemPropertiesProxy.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.ss.android.common.util.ToolUtils;

public class MiuiUtils {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final SystemPropertiesProxy propertyReader = new SystemPropertiesProxy();
    public static final String MIUI_VERSION_PROP = "ro.miui.ui.version.name";

    public static boolean isMiuiVersionAtLeast12() {
        // When PatchProxy returns a non-null result, that value is returned and the rest of the
        // method is skipped; every method in these files follows this pattern.
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "752f97b6dd3a0b34d4842a99f495aba7");
        if (RProxy != null) {
            return ((Boolean) RProxy.result).booleanValue();
        }
        if (!ToolUtils.isMiui()) {
            return false;
        }
        String miuiVersionName = getSystemProperty(MIUI_VERSION_PROP);
        // A null, empty or non-numeric property makes substring or parseInt throw, and the catch
        // turns that into false; "V11" parses to 11 and gives false.
        try {
            // Version name looks like "V12", so skip the leading letter
            if (Integer.parseInt(miuiVersionName.substring(1)) >= 12) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static String getSystemProperty(String key) {
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, "221ba101b990a710e1f373e3281bf982");
        if (RProxy != null) {
            return (String) RProxy.result;
        }
        return propertyReader.get(key);
    }
}
