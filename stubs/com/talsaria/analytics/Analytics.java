// Stand-in for the outside SDK's topic (A/B and remote config) analytics: answers the caller's defaults.
package com.talsaria.analytics;

import android.util.Log;

/**
 * Remote topic values and topic events. There is no remote config service here, so every value
 * is the caller's default and events are only logged.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public enum AnalyticsScope {
        LifeTime, OneDay
    }

    private static Analytics instance;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public String getString(String topic, String key, String defaultValue, AnalyticsScope scope) {
        return defaultValue;
    }

    public boolean getBoolean(String topic, String key, boolean defaultValue, AnalyticsScope scope) {
        return defaultValue;
    }

    public double getDouble(String topic, String key, double defaultValue, AnalyticsScope scope) {
        return defaultValue;
    }

    public void logTopicEvent(String topic, String event, AnalyticsScope scope) {
        Log.d(TAG, topic + " " + event);
    }

    public void logEvent(String topic, String event, AnalyticsScope scope) {
        Log.d(TAG, topic + " " + event);
    }

    public void logEvent(String topic, String event, int count, AnalyticsScope scope) {
        Log.d(TAG, topic + " " + event + " " + count);
    }

    public void logTopicValue(String topic, String event, double value, AnalyticsScope scope) {
        Log.d(TAG, topic + " " + event + " " + value);
    }

    public static void logEvent(String event) {
        Log.d(TAG, event);
    }

    public static void logEvent(String event, int value) {
        Log.d(TAG, event + " " + value);
    }

    public static void logMetric(String metric, double value) {
        Log.d(TAG, metric + " " + value);
    }

    public static void logEventValue(String event, double value) {
        Log.d(TAG, event + " " + value);
    }
}
