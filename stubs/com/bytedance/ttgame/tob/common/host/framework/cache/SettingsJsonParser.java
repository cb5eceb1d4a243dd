// Stand-in for the host game framework's server settings: each key holds a JSON object that parse
// reads into a model; a key the server did not send parses to null. putSettings is how a test or
// the example plays the settings server.
package com.bytedance.ttgame.tob.common.host.framework.cache;

import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SettingsJsonParser {
    private static final Map<String, String> settings = new ConcurrentHashMap<>();
    private static final Gson gson = new Gson();

    private SettingsJsonParser() {
    }

    public static <T> T parse(Class<T> clazz, String key) {
        String json = settings.get(key);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void putSettings(String key, String json) {
        if (json == null) {
            settings.remove(key);
        } else {
            settings.put(key, json);
        }
    }

    public static void clear() {
        settings.clear();
    }
}
