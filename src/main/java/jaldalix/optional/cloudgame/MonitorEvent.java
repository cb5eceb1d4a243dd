/*
 * Collects one named monitoring event in three maps (categories, metrics and extras) and reports
 * it through the MonitorReporter singleton. Callers start with create, chain the add methods, each
 * of which returns the same event, and finish with flush, which turns each map into a JSONObject.
 * The maps start null and are created on first use. flush does not clear them, so a second flush
 * reports the same data again. Each method first lets PatchProxy supply a result.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.cloudplay.gamesdk.debug.DebugTool;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class MonitorEvent {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = "MonitorEvent";
    private String name;

    /**
     * All three are ConcurrentHashMaps, which reject null keys and values. They stay null until an
     * add method creates them, and toString omits any that are still null.
     */
    private ConcurrentHashMap<String, Object> categories;
    private ConcurrentHashMap<String, Object> metrics;
    private ConcurrentHashMap<String, Object> extras;

    private MonitorEvent(String name) {
        this.name = name;
    }

    public static MonitorEvent create(String name) {
        PatchProxyResult r = PatchProxy.proxy(new Object[]{name}, null, changeQuickRedirect, true, "5adeab79a80e6de253b1707ca49df1ca");
        if (r != null) {
            return (MonitorEvent) r.result;
        }
        return new MonitorEvent(name);
    }

    public MonitorEvent addCategory(String key, Object value) {
        PatchProxyResult r = PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, "dc89bc415dc686012ea603b19122b451");
        if (r != null) {
            return (MonitorEvent) r.result;
        }
        // ConcurrentHashMap rejects a null value, so a category whose value is null (such as no
        // coupon picked) is left out.
        if (categories == null) {
            categories = new ConcurrentHashMap<>();
        }
        if (value != null) {
            categories.put(key, value);
        }
        return this;
    }

    /**
     * Unlike addCategory, this does not filter a null value, so ConcurrentHashMap.put throws
     * NullPointerException; addExtra behaves the same. A repeated key overwrites the earlier
     * value.
     */
    public MonitorEvent addMetric(String key, Object value) {
        PatchProxyResult r = PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, "afdf03618315263602e5c6d6b5c33b93");
        if (r != null) {
            return (MonitorEvent) r.result;
        }
        if (metrics == null) {
            metrics = new ConcurrentHashMap<>();
        }
        metrics.put(key, value);
        return this;
    }

    public MonitorEvent addExtra(String key, Object value) {
        PatchProxyResult r = PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, "7533a39b007e2fd7ac2604f3e9e4e800");
        if (r != null) {
            return (MonitorEvent) r.result;
        }
        if (extras == null) {
            extras = new ConcurrentHashMap<>();
        }
        extras.put(key, value);
        return this;
    }

    /**
     * A null or empty map changes nothing and does not create extras. Otherwise all entries are
     * copied in, and a single null value among them makes putAll throw.
     */
    public MonitorEvent addExtras(Map<String, Object> map) {
        PatchProxyResult r = PatchProxy.proxy(new Object[]{map}, this, changeQuickRedirect, false, "f96ece87a38f6443ac1471fb0d990031");
        if (r != null) {
            return (MonitorEvent) r.result;
        }
        Map<String, Object> wrapper = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(map, Map.class, "jaldalix.plugin.cloudgame");
        if (wrapper != null && !wrapper.isEmpty()) {
            if (extras == null) {
                extras = new ConcurrentHashMap<>();
            }
            extras.putAll(wrapper);
        }
        return this;
    }



    public void flush() {
        PatchProxyResult r = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "6722073fd88d72110e887058b9b35b32");
        if (r != null) {
            return;
        }
        // Categories and metrics go through mapToJson and extras through mapToJsonOrEmpty, and
        // each gives an empty JSONObject in place of a null map. Nothing is sent if
        // MonitorReporter.init has not run, because report then finds no monitor.
        MonitorReporter.getInstance().report(name, mapToJson(categories), mapToJson(metrics), mapToJsonOrEmpty(extras));
    }

    /**
     * Entries are copied one by one, so a value that JSONObject rejects is logged and dropped
     * rather than failing the whole event. For example, metrics {fps=NaN, cost=120} give
     * {"cost":120}, because JSONObject.put throws for a NaN double.
     */
    private static JSONObject mapToJson(Map<String, Object> map) {
        PatchProxyResult r = PatchProxy.proxy(new Object[]{map}, null, changeQuickRedirect, true, "a0b182017fca18d5cd1a1b4b673b0f7b");
        if (r != null) {
            return (JSONObject) r.result;
        }
        Map<String, Object> wrapper = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(map, Map.class, "jaldalix.plugin.cloudgame");
        JSONObject jObj = new JSONObject();
        if (wrapper == null) {
            return jObj;
        }
        Set<Map.Entry<String, Object>> dimensionSet = wrapper.entrySet();
        for (Map.Entry<String, Object> dimensionEntry : dimensionSet) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) ZeusTransformUtils.preCheckCast(dimensionEntry, Map.Entry.class, "jaldalix.plugin.cloudgame");
            String key = (String) ZeusTransformUtils.preCheckCast(entry.getKey(), String.class, "jaldalix.plugin.cloudgame");
            Object value = entry.getValue();
            try {
                jObj.put(key, value);
            } catch (Exception e) {
                DebugTool.e(TAG, "map2JObj: (" + key + "," + value + ") is not report");
            }
        }
        return jObj;
    }

    /**
     * Substitutes an empty HashMap for a null map before converting, so the result is never null.
     */
    private static JSONObject mapToJsonOrEmpty(Map<String, Object> map) {
        PatchProxyResult r = PatchProxy.proxy(new Object[]{map}, null, changeQuickRedirect, true, "33d7fb1cb550c4288654cc5e0caa1c1a");
        if (r != null) {
            return (JSONObject) r.result;
        }
        Map<String, Object> wrapper = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(map, Map.class, "jaldalix.plugin.cloudgame");
        if (wrapper == null) {
            wrapper = new HashMap<>();
        }
        return mapToJson(wrapper);
    }

    /**
     * Prints metrics, then categories, then extras, skipping any map never created. For example,
     * create("launch").addMetric("cost", 120) gives MonitorEvent:[name:launch, metric:{cost=120}].
     */
    @Override
    public String toString() {
        PatchProxyResult r = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "0c523c7637df227d7eb28be23838665d");
        if (r != null) {
            return (String) r.result;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("MonitorEvent:");
        sb.append("[");
        sb.append("name:");
        sb.append(name);
        if (metrics != null) {
            sb.append(", metric:");
            sb.append(metrics);
        }
        if (categories != null) {
            sb.append(", category:");
            sb.append(categories);
        }
        if (extras != null) {
            sb.append(", extra:");
            sb.append(extras);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Follows the same rules as addExtras but for categories: a null or empty map is ignored.
     * Unlike addCategory, a null value is not skipped here, so putAll throws.
     */
    public MonitorEvent addCategories(Map<String, String> map) {
        PatchProxyResult r = PatchProxy.proxy(new Object[]{map}, this, changeQuickRedirect, false, "1d02d561f4066f9d8f2499073443ca80");
        if (r != null) {
            return (MonitorEvent) r.result;
        }
        Map<String, String> wrapper = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(map, Map.class, "jaldalix.plugin.cloudgame");
        if (wrapper != null && !wrapper.isEmpty()) {
            if (categories == null) {
                categories = new ConcurrentHashMap<>();
            }
            categories.putAll(wrapper);
        }
        return this;
    }
}
