/*
 * Holds PathRecord entries in one static two-level map, first by group and then by key, with
 * helpers that choose a record's primary or fallback URL or path and return null for a null
 * record.
 */
package com.belroria.download;

import java.util.HashMap;
import java.util.Map;

public class PathCache {

    private static Map<String, Map<String, PathRecord>> cache = new HashMap<String, Map<String, PathRecord>>();

    /**
     * Gives null when either the group or the key is absent.
     */
    public static PathRecord getRecord(String group, String key) {
        Map<String, PathRecord> grMap = cache.get(group);
        return grMap != null ? grMap.get(key) : null;
    }

    /**
     * Passing true picks the fallback URL.
     */
    public static String getUrl(PathRecord pr, boolean useFallback) {
        if (pr != null)
            return useFallback ? pr.fallbackUrl : pr.primaryUrl;
        return null;
    }

    /**
     * The flag works the other way from getUrl: true picks the primary path.
     */
    public static String getPath(PathRecord pr, boolean isPrimary) {
        if (pr != null)
            return isPrimary ? pr.primaryPath : pr.fallbackPath;
        return null;
    }

    public static Map<String, PathRecord> getRecordMap(String group) {
        return cache.get(group);
    }

    /**
     * Replaces the whole group with the given map object.
     */
    public static void putRecordMap(String group, Map<String, PathRecord> recMap) {
        cache.put(group, recMap);
    }

    public static void setUrl(PathRecord pr, boolean useFallback, String url) {
        if (pr != null) {
            if (useFallback)
                pr.fallbackUrl = url;
            else
                pr.primaryUrl = url;
        }
    }

    public static void clear() {
        cache.clear();
    }
}
