// Stand-in for the outside SDK's structured event logger: events go to the Android log.
package com.talsaria.analytics;

import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

/**
 * Events with JSON or map payloads. There is no analytics service here, so events are only logged.
 */
public class EventLogger {
    private static final String TAG = "EventLogger";

    public static void logEventJson(String event, JSONObject json) {
        Log.d(TAG, event + " " + json);
    }

    public static void logEventMap(String event, Map<String, Object> params) {
        Log.d(TAG, event + " " + params);
    }
}
