// Stand-in for the outside SDK's notification payload.
package com.ihs.commons.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Values sent with a notification, read back by key; a missing key reads as 0 or false.
 */
public class NotificationData {
    private final Map<String, Object> values = new HashMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value instanceof Boolean && (Boolean) value;
    }
}
