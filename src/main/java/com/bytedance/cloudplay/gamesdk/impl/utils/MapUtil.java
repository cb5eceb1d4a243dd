/*
 * Static helpers that build insertion-ordered LinkedHashMaps of one to three entries, and read
 * values out of untyped maps with fixed fallbacks instead of exceptions.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small maps for monitor reports, and typed reads from the maps parsed out of channel messages
 * (where gson gives numbers as Double).
 */
public class MapUtil {

    /**
     * For a String key, Java picks this overload over the generic one below as the more specific.
     */
    public static <V> Map<String, V> of(String key, V value) {
        Map<String, V> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    public static <K, V> Map<K, V> of(K key, V value) {
        Map<K, V> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Returns a mutable map, which lets the three-pair version add its third entry. A repeated key
     * keeps its first position but takes the later value.
     */
    public static Map<String, Object> of(String k1, Object v1, String k2, Object v2) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    public static Map<String, Object> of(String k1, Object v1, String k2, Object v2, String k3, Object v3) {
        Map<String, Object> map = of(k1, v1, k2, v2);
        map.put(k3, v3);
        return map;
    }

    /**
     * The value as text; "" when the map or the key is missing.
     */
    public static String string(Map<?, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        // A key that is present with a null value also gives "".
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * A number value truncated to int; -1 when the map or the key is missing or not a number.
     */
    public static int doubleToInt(Map<?, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        // intValue truncates toward zero, so 3.9 gives 3 and -2.5 gives -2. A stored -1 reads the
        // same as a missing value.
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }
}
