package jaldalix.optional.cloudgame;

import android.os.SystemProperties;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Reads system properties through the hidden SystemProperties API, and falls back to reflection on
 * a plugin-loaded copy of the same class. When both paths fail, each getter returns the caller's
 * default, or "" for get. IllegalArgumentException is still rethrown.
 */
public class SystemPropertiesProxy {
    public static ChangeQuickRedirect changeQuickRedirect;
    private Object pluginProxy;

    SystemPropertiesProxy() {}

    // Lazily created instance used for reflective access when the hidden API cannot be called directly
    private Object getPluginInstance() {
        // A non-null patch result replaces the whole method body. The same guard opens every
        // method in these files.
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "68c2ae8155760f4b488554b3f83c2021");
        if (RProxy != null) {
            return RProxy.result;
        }
        if (this.pluginProxy == null) {
            // The lock is on the class, so all instances share it. The second null check keeps two
            // threads from both creating the instance. If creation fails, the field stays null and
            // the next call tries again.
            synchronized (SystemPropertiesProxy.class) {
                if (this.pluginProxy == null) {
                    try {
                        this.pluginProxy = ZeusTransformUtils.forName("android.os.SystemProperties", "jaldalix.plugin.cloudgame").newInstance();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return this.pluginProxy;
    }

    public String get(String key) {
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, "bf6e19f6e3cc603ea494d461f0c6fbe5");
        if (RProxy != null) {
            return (String) RProxy.result;
        }
        try {
            return SystemProperties.get(key);
        } catch (Throwable e) {
            e.printStackTrace();
            // This value is returned if the reflective call fails. That includes the case where no
            // instance could be created and getClass throws on null.
            String prop = "";
            try {
                Object pluginInstance = getPluginInstance();
                prop = (String) ZeusTransformUtils.preCheckCast(pluginInstance.getClass().getMethod("get", new Class[]{String.class}).invoke(pluginInstance, new Object[]{key}), String.class, "jaldalix.plugin.cloudgame");
                return prop;
            } catch (IllegalArgumentException ex) {
                throw ex;
            } catch (Throwable th) {
                return prop;
            }
        }
    }

    public String getWithDefault(String key, String def) {
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[]{key, def}, this, changeQuickRedirect, false, "7b0d9fc4ea145658afbfca236f81d7cc");
        if (RProxy != null) {
            return (String) RProxy.result;
        }
        try {
            return SystemProperties.get(key, def);
        } catch (Throwable e) {
            e.printStackTrace();
            String defaultP = def;
            try {
                Object pluginInstance = getPluginInstance();
                // The two-argument get lets the platform apply def when the key is unset.
                defaultP = (String) ZeusTransformUtils.preCheckCast(pluginInstance.getClass().getMethod("get", new Class[]{String.class , String.class}).invoke(pluginInstance, new Object[]{key , def}), String.class, "jaldalix.plugin.cloudgame");
                return defaultP;
            } catch (IllegalArgumentException ex) {
                throw ex;
            } catch (Throwable th) {
                return defaultP;
            }
        }
    }

    public Integer getInteger(String key, int def) {
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[]{key, Integer.valueOf(def)}, this, changeQuickRedirect, false, "95025250e26efb094d38af888b907791");
        if (RProxy != null) {
            return (Integer) RProxy.result;
        }
        try {
            return Integer.valueOf(SystemProperties.getInt(key, def));
        } catch (Throwable e) {
            e.printStackTrace();
            Integer defaultP = Integer.valueOf(def);
            try {
                Object pluginInstance = getPluginInstance();
                // The getMethod signature must use int.class to match the hidden method. Otherwise
                // the lookup throws and def is returned.
                defaultP = (Integer) ZeusTransformUtils.preCheckCast(pluginInstance.getClass().getMethod("getInt", new Class[]{String.class , int.class}).invoke(pluginInstance, new Object[]{key , Integer.valueOf(def)}), Integer.class, "jaldalix.plugin.cloudgame");
                return defaultP;
            } catch (IllegalArgumentException ex) {
                throw ex;
            } catch (Throwable th) {
                return defaultP;
            }
        }
    }

    public Long getLong(String key, long def) {
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[]{key, Long.valueOf(def)}, this, changeQuickRedirect, false, "aba3b831287e517ba405163b59cbe0d1");
        if (RProxy != null) {
            return (Long) RProxy.result;
        }
        try {
            return Long.valueOf(SystemProperties.getLong(key, def));
        } catch (Throwable e) {
            e.printStackTrace();
            Long defaultP = Long.valueOf(def);
            try {
                Object pluginInstance = getPluginInstance();
                defaultP = (Long) ZeusTransformUtils.preCheckCast(pluginInstance.getClass().getMethod("getLong", new Class[]{String.class , long.class}).invoke(pluginInstance, new Object[]{key , Long.valueOf(def)}), Long.class, "jaldalix.plugin.cloudgame");
                return defaultP;
            } catch (IllegalArgumentException ex) {
                throw ex;
            } catch (Throwable th) {
                return defaultP;
            }
        }
    }

    public Boolean getBoolean(String key, boolean def) {
        // The patch receives the boolean as a byte: 1 for true, 0 for false.
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[]{key, Byte.valueOf(def ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, "be02130ea5ce55f91a7af8002da6e49e");
        if (RProxy != null) {
            return (Boolean) RProxy.result;
        }
        try {
            return Boolean.valueOf(SystemProperties.getBoolean(key, def));
        } catch (Throwable e) {
            e.printStackTrace();
            Boolean defaultP = Boolean.valueOf(def);
            try {
                Object pluginInstance = getPluginInstance();
                defaultP = (Boolean) ZeusTransformUtils.preCheckCast(pluginInstance.getClass().getMethod("getBoolean", new Class[]{String.class , boolean.class}).invoke(pluginInstance, new Object[]{key , Boolean.valueOf(def)}), Boolean.class, "jaldalix.plugin.cloudgame");
                return defaultP;
            } catch (IllegalArgumentException ex) {
                throw ex;
            } catch (Throwable th) {
                return defaultP;
            }
        }
    }
}
