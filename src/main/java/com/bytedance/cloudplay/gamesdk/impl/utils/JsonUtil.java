/*
 * A builder around one JSONObject. Each put converts the value with JSONObject.wrap and logs a
 * failure instead of throwing, so a chain always reaches build.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Builds a JSONObject in one chain: JsonUtil.make().put(k, v).putAll(map).build().
 */
public class JsonUtil {
    private static final String TAG = "JsonUtil";

    public static Builder make() {
        return new Builder();
    }

    public static class Builder {
        private final JSONObject json = new JSONObject();

        /**
         * Maps and collections become JSON objects and arrays; a null value leaves the key out.
         */
        public Builder put(String key, Object value) {
            try {
                // A null result, whether from a null value or from one that wrap cannot convert,
                // removes the key, so a later null also deletes an earlier value under that key. A
                // value JSONObject rejects, such as Double.NaN, throws and is only logged.
                json.put(key, value == null ? null : JSONObject.wrap(value));
            } catch (JSONException e) {
                LogUtils.w(TAG, "put " + key + ": " + e);
            }
            return this;
        }

        /**
         * A null map adds nothing.
         */
        public Builder putAll(Map<String, ?> map) {
            // Entries go through put one at a time, so one bad value is logged and skipped while
            // the rest are still added.
            if (map != null) {
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    put(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public JSONObject build() {
            // Returns the builder's own object, not a copy, so later puts on the builder also
            // change it.
            return json;
        }
    }
}
