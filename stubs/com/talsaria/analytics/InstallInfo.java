// Stand-in for the outside SDK's install facts.
package com.talsaria.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.ihs.app.framework.AppContext;

/**
 * First-launch time and the SDK's forced-default switch.
 */
public class InstallInfo {
    private static final String PREFS = "app_install";
    private static final String KEY_FIRST_LAUNCH = "first_launch_time";

    /**
     * The time of the first launch in ms, stored on the first call.
     */
    public static synchronized long getFirstLaunchTime() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long time = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        if (time == 0) {
            time = System.currentTimeMillis();
            prefs.edit().putLong(KEY_FIRST_LAUNCH, time).apply();
        }
        return time;
    }

    /**
     * Whether the SDK forces every test to its default case; it never does here.
     */
    public static boolean isDefaultCaseForced() {
        return false;
    }
}
