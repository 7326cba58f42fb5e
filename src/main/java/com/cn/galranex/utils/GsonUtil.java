package com.cn.galranex.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns JSON text into maps with Gson.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    /**
     * Null for null or empty text.
     */
    public static Map<String, Object> jsonToMap(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return GSON.fromJson(json, new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }
}
