/*
 * One shared Gson instance for turning objects into JSON text and back.
 */
package com.lc.tx.common.utils;

import com.google.gson.Gson;

public final class GsonUtil {

    private static final GsonUtil INSTANCE = new GsonUtil();

    /**
     * Gson is thread-safe, so callers share this one instance.
     */
    private final Gson gson = new Gson();

    public static GsonUtil getInstance() {
        return INSTANCE;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
