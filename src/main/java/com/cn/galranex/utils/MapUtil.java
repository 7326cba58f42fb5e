/*
 * Builds a query string by walking the map's entries in the map's own iteration order.
 */
package com.cn.galranex.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds URL query strings from maps.
 */
public class MapUtil {
    /**
     * "k1=v1&k2=v2", names and values URL-encoded as UTF-8; a null value gives "k=".
     */
    public static String map2Form(Map map) {
        StringBuilder sb = new StringBuilder();
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // The separator goes before every entry but the first, so an empty map gives "".
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(String.valueOf(entry.getKey()))).append('=');
            if (entry.getValue() != null) {
                sb.append(encode(String.valueOf(entry.getValue())));
            }
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            // URLEncoder writes a space as '+' and '&' as "%26", so for example "a b" becomes
            // "a+b".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms always support UTF-8, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }
}
