/*
 * Holds one shared Gson instance, which is safe to reuse across threads.
 */
package com.belrerel.store.common.util;

import com.google.gson.Gson;

/**
 * Gson 实例
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
