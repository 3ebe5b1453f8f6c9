// Stand-in for the outside SDK's app logger: messages go to the Android log, events to EventTracker.
package com.talsaria.analytics;

import android.util.Log;

import com.ihs.app.analytics.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages, errors and small parameter events.
 */
public class AppLogger {
    public static final String KEY_REASON = "reason";
    public static final String EVENT_ERROR = "App_Error";

    private static final String TAG = "AppLogger";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logEvent(String event, String key, String value) {
        logParam(event, key, value);
    }

    public static void logParam(String event, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        EventTracker.logEvent(event, params);
    }

    public static void logParams(String event, Map<String, String> params) {
        EventTracker.logEvent(event, params);
    }
}
