package com.norsalix.game.colorfy.data;

import com.norsalix.game.colorfy.framework.utils.PrefUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The daily login streak and the once-a-day login pictures, kept in preferences by calendar day.
 */
public class DailyLoginTracker {
    private static final String KEY_LAST_LOGIN_DAY = "succession_log_in_last_day";
    private static final String KEY_SUCCESSION_DAYS = "succession_log_in_days";
    private static final String KEY_PICTURE_SENT_DAY = "log_in_picture_sent_day";

    /**
     * Pictures awarded on streak day 1 to 7; a longer streak keeps the last entry.
     */
    private static final List<String> TOPICS = Arrays.asList("1", "1", "2", "2", "3", "3", "4");

    /**
     * True on the first call of a day, which also moves the streak: one day more after a login
     * yesterday, else back to 1.
     */
    public static boolean checkDailyLogin() {
        int today = getToday();
        int lastDay = PrefUtils.getInt(KEY_LAST_LOGIN_DAY, -1);
        if (lastDay == today) {
            return false;
        }
        int days = lastDay == today - 1 ? getSuccessionDays() + 1 : 1;
        PrefUtils.putInt(KEY_SUCCESSION_DAYS, days);
        PrefUtils.putInt(KEY_LAST_LOGIN_DAY, today);
        return true;
    }

    public static int getSuccessionDays() {
        return Math.max(1, PrefUtils.getInt(KEY_SUCCESSION_DAYS, 1));
    }

    public static List<String> getTopics() {
        return TOPICS;
    }

    public static int getTopicCount() {
        return getTopics().size();
    }

    /**
     * True once the first daily login has been counted.
     */
    public static boolean isContiLandUnlocked() {
        return PrefUtils.getInt(KEY_LAST_LOGIN_DAY, -1) >= 0;
    }

    public static boolean shouldSendPicture() {
        return PrefUtils.getInt(KEY_PICTURE_SENT_DAY, -1) != getToday();
    }

    public static void recordPictureSent() {
        PrefUtils.putInt(KEY_PICTURE_SENT_DAY, getToday());
    }

    /**
     * Days since the epoch in the device time zone.
     */
    private static int getToday() {
        Calendar calendar = Calendar.getInstance();
        long local = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return (int) (local / (24 * 60 * 60 * 1000L));
    }
}
