/*
 * Stores values in the default MMKV instance, choosing the encode overload by the value's runtime
 * type.
 */
package com.cytaria.callshow.omnipotent.util;

import com.tencent.mmkv.MMKV;

/**
 * Key-value settings kept in the default MMKV store.
 */
public class MmkvUtil {

    public static void set(String key, Object value) {
        MMKV mmkv = MMKV.defaultMMKV();
        if (value instanceof Boolean) {
            mmkv.encode(key, (Boolean) value);
        } else if (value instanceof Integer) {
            mmkv.encode(key, (Integer) value);
        } else if (value instanceof Long) {
            mmkv.encode(key, (Long) value);
        } else {
            // Any other type is stored as its toString, and null is stored as an empty string.
            mmkv.encode(key, value == null ? "" : value.toString());
        }
    }

    public static String getString(String key) {
        // A missing key gives "", so callers test for isEmpty rather than null.
        return MMKV.defaultMMKV().decodeString(key, "");
    }
}
