// Stand-in for the outside SDK's click logger: clicks go to the Android log.
package com.talsaria.analytics;

import android.util.Log;

/**
 * Button click events.
 */
public class ClickLogger {

    public static void logClick(String name) {
        Log.d("ClickLogger", String.valueOf(name));
    }
}
