// Stand-in for the outside SDK's app config reader: answers from assets/app_config.json.
package com.ihs.commons.config;

import android.content.Context;

import com.ihs.app.framework.AppContext;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Static config lookups. A path names nested objects of the app's config file
 * (assets/app_config.json), e.g. {"Application", "FeatureSwitch", "SettingsEnable"}; a missing
 * file, path or a value of another type gives the caller's default.
 */
public class AppConfig {
    private static final String CONFIG_FILE = "app_config.json";

    private static JSONObject config;

    public static int getInt(int defaultValue, String... path) {
        Object value = find(path);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public static int getInteger(int defaultValue, String... path) {
        return getInt(defaultValue, path);
    }

    public static float getFloat(float defaultValue, String... path) {
        Object value = find(path);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    public static boolean getBoolean(boolean defaultValue, String... path) {
        Object value = find(path);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static String getString(String defaultValue, String... path) {
        Object value = find(path);
        return value instanceof String ? (String) value : defaultValue;
    }

    private static Object find(String[] path) {
        JSONObject node = load();
        if (node == null || path == null || path.length == 0) {
            return null;
        }
        for (int i = 0; i < path.length - 1; i++) {
            node = node.optJSONObject(path[i]);
            if (node == null) {
                return null;
            }
        }
        return node.opt(path[path.length - 1]);
    }

    /**
     * Reads the file once; before the application exists nothing is cached, so a later call
     * reads it.
     */
    private static synchronized JSONObject load() {
        if (config != null) {
            return config;
        }
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            config = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            config = new JSONObject();
        }
        return config;
    }
}
