package com.norsalix.game.colorfy.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ihs.app.framework.AppContext;
import com.talsaria.analytics.LoginTimeUtil;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's painting record, kept in prefs: the pictures they have started painting (one entry
 * each), and start and completion counters in total and per login day.
 */
public class PaintPaths {

    private static final String FILE = "paint_paths_file";
    private static final String KEY_PATHS = "started_picture_paths";
    private static final String KEY_TOTAL_COMPLETE = "total_complete_count";
    private static final String KEY_TOTAL_NOT_FREE = "total_not_free_count";
    private static final String KEY_TOTAL_START = "total_start_count";
    private static final String KEY_TOTAL_VIDEO_PLAY = "total_video_play_count";
    private static final String KEY_TODAY_COMPLETE = "today_complete_count_";
    private static final String KEY_TODAY_START = "today_start_count_";
    private static final String KEY_STARTED = "started_count_";
    /**
     * Login days 0 to 6 get their own event keys, "1" to "7".
     */
    private static final int KEYED_LOGIN_DAYS = 7;

    private static PaintPaths instance;

    private PictureLevel currentLevel;

    public static PaintPaths getInstance() {
        if (instance == null) {
            synchronized (PaintPaths.class) {
                if (instance == null) {
                    instance = new PaintPaths();
                }
            }
        }
        return instance;
    }

    private PaintPaths() {
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private synchronized void increment(String key) {
        SharedPreferences prefs = prefs();
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /**
     * Number of pictures the user has started painting.
     */
    public int getCount() {
        return prefs().getStringSet(KEY_PATHS, new HashSet<String>()).size();
    }

    public int getPlayCount() {
        return getCount();
    }

    public int getFinishedCount() {
        return getTotalCompleteCount();
    }

    public int getTotalCompleteCount() {
        return prefs().getInt(KEY_TOTAL_COMPLETE, 0);
    }

    public int getTotalNotFreeCount() {
        return prefs().getInt(KEY_TOTAL_NOT_FREE, 0);
    }

    public int getTotalStartCount() {
        return prefs().getInt(KEY_TOTAL_START, 0);
    }

    public int getTotalVideoPlayCount() {
        return prefs().getInt(KEY_TOTAL_VIDEO_PLAY, 0);
    }

    public int getTodayCompleteCount(int loginDay) {
        return prefs().getInt(KEY_TODAY_COMPLETE + loginDay, 0);
    }

    public int getTodayStartCount(int loginDay) {
        return prefs().getInt(KEY_TODAY_START + loginDay, 0);
    }

    public int getStartedCount(int loginDay) {
        return prefs().getInt(KEY_STARTED + loginDay, 0);
    }

    /**
     * "1" for the first login day (0) up to "7"; later days have no key and give "".
     */
    public String getLoginDayKey(int loginDay) {
        if (loginDay >= 0 && loginDay < KEYED_LOGIN_DAYS) {
            return String.valueOf(loginDay + 1);
        }
        return "";
    }

    /**
     * True while the user is still on their first picture.
     */
    public boolean isGuideActive() {
        return getCount() <= 1;
    }

    /**
     * Calendar day of today counted from the day of firstTime, which is day 1.
     */
    public int getDay(long firstTime) {
        return DisplayUtils.getDayDiff(firstTime, System.currentTimeMillis()) + 1;
    }

    public void onPictureFinished(PictureLevel pictureLevel) {
        increment(KEY_TOTAL_COMPLETE);
        increment(KEY_TODAY_COMPLETE + LoginTimeUtil.getLoginDayCount());
        if (!pictureLevel.isFree()) {
            increment(KEY_TOTAL_NOT_FREE);
        }
    }

    /**
     * A picture was opened for painting.
     */
    public void recordPictureStart() {
        increment(KEY_TOTAL_START);
        increment(KEY_TODAY_START + LoginTimeUtil.getLoginDayCount());
    }

    /**
     * The first stroke on the current picture in this drawing session.
     */
    public synchronized void markPictureStarted() {
        increment(KEY_STARTED + LoginTimeUtil.getLoginDayCount());
        if (currentLevel != null) {
            SharedPreferences prefs = prefs();
            Set<String> paths = new HashSet<>(prefs.getStringSet(KEY_PATHS, new HashSet<String>()));
            if (paths.add(currentLevel.getImagePath())) {
                prefs.edit().putStringSet(KEY_PATHS, paths).apply();
            }
        }
    }

    public void setCurrentLevel(PictureLevel pictureLevel) {
        currentLevel = pictureLevel;
    }
}
