// Stand-in for the host's string utility: emptiness, and a map kept as one string of
// "key,value" pairs joined by "|".
package com.bytedance.common.utility;

import java.util.Map;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String mapToString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(e.getKey()).append(',').append(e.getValue());
        }
        return sb.toString();
    }

    public static void stringToMap(String s, Map<String, String> map) {
        if (isEmpty(s)) {
            return;
        }
        for (String pair : s.split("\\|")) {
            int i = pair.indexOf(',');
            if (i > 0) {
                map.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
    }
}
