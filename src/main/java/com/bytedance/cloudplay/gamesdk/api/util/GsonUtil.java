/*
 * Wraps one shared Gson instance, which is thread-safe, for all JSON mapping.
 */
package com.bytedance.cloudplay.gamesdk.api.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    /**
     * Taking a Type allows generic targets such as a list of some model; a null json returns null.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
