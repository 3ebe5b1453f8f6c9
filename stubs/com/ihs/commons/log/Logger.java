// Stand-in for the outside SDK's debug logger: writes to the Android log.
package com.ihs.commons.log;

import android.util.Log;

/**
 * Debug logging. This build is never a debugging build of the SDK.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static boolean isDebugging() {
        return false;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
