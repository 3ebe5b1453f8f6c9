// Stand-in for the outside SDK's event analytics: events go to the Android log.
package com.ihs.app.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Event sink with parameters. There is no analytics service here, so events are only logged.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";

    public static void logEvent(String event, Map<String, String> params) {
        Log.d(TAG, event + " " + params);
    }
}
