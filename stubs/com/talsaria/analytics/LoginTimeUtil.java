// Stand-in for the outside SDK's login-day counter: kept in prefs.
package com.talsaria.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.ihs.app.framework.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the calendar days on which the app was used.
 */
public class LoginTimeUtil {
    private static final String PREFS = "login_time";
    private static final String KEY_LAST_DAY = "last_login_day";
    private static final String KEY_DAY_COUNT = "login_day_count";

    /**
     * Days the app was used before today: 0 on the first day, 1 on the second day of use, and so on.
     */
    public static synchronized int getLoginDayCount() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        int count = prefs.getInt(KEY_DAY_COUNT, 0);
        if (!today.equals(prefs.getString(KEY_LAST_DAY, null))) {
            count++;
            prefs.edit().putString(KEY_LAST_DAY, today).putInt(KEY_DAY_COUNT, count).apply();
        }
        return count - 1;
    }
}
