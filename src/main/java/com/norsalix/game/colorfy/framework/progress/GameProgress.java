package com.norsalix.game.colorfy.framework.progress;

import android.content.Context;
import android.content.SharedPreferences;

import com.ihs.app.framework.AppContext;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.utils.NotificationData;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.level.config.LevelConfig;
import com.norsalix.game.colorfy.data.level.config.PictureDao;

/**
 * The user's level and experience, kept in prefs. The level starts at 1 and exp counts inside the
 * current level. The state before the last reward is kept too, so the completion screens can
 * animate from it.
 */
public enum GameProgress {
    Instance;

    private static final String FILE = "game_progress_file";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_EXP = "exp";
    private static final String KEY_START_LEVEL = "start_level";
    private static final String KEY_START_EXP = "start_exp";
    private static final String KEY_EARNED_EXP = "earned_exp";

    private boolean loaded = false;
    private int level = 1;
    private int exp = 0;
    private int startLevel = 1;
    private int startExp = 0;
    private int earnedExp = 0;

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public synchronized void load() {
        SharedPreferences prefs = prefs();
        level = prefs.getInt(KEY_LEVEL, 1);
        exp = prefs.getInt(KEY_EXP, 0);
        startLevel = prefs.getInt(KEY_START_LEVEL, level);
        startExp = prefs.getInt(KEY_START_EXP, exp);
        earnedExp = prefs.getInt(KEY_EARNED_EXP, 0);
        loaded = true;
    }

    private void ensureLoaded() {
        if (!loaded) {
            load();
        }
    }

    private void save() {
        prefs().edit()
                .putInt(KEY_LEVEL, level)
                .putInt(KEY_EXP, exp)
                .putInt(KEY_START_LEVEL, startLevel)
                .putInt(KEY_START_EXP, startExp)
                .putInt(KEY_EARNED_EXP, earnedExp)
                .apply();
    }

    /**
     * Databases from version 1 had no levels: their users start the level system at level 1.
     */
    public synchronized void migrateLegacyProgress() {
        level = 1;
        exp = 0;
        startLevel = 1;
        startExp = 0;
        earnedExp = 0;
        loaded = true;
        save();
    }

    /**
     * Adds exp, rolling over into the next levels while it reaches their exp_to_levelup, and posts
     * user_level_up when the level rose.
     */
    public void addExp(int amount) {
        int oldLevel;
        int newLevel;
        synchronized (this) {
            ensureLoaded();
            startLevel = level;
            startExp = exp;
            earnedExp = amount;
            exp += amount;
            int needed = PictureDao.getInstance().getExpToLevelUp(level);
            while (needed > 0 && exp >= needed) {
                exp -= needed;
                level++;
                needed = PictureDao.getInstance().getExpToLevelUp(level);
            }
            save();
            oldLevel = startLevel;
            newLevel = level;
        }
        if (newLevel > oldLevel) {
            NotificationData data = new NotificationData();
            data.putInt("level_up_old_level", oldLevel);
            data.putInt("level_up_new_level", newLevel);
            NotificationCenter.sendNotification("user_level_up", data);
        }
    }

    public synchronized int getLevel() {
        ensureLoaded();
        return level;
    }

    public int getUserLevel() {
        return getLevel();
    }

    public int getPlayerLevel() {
        return getLevel();
    }

    public int getCurrentLevel() {
        return getLevel();
    }

    public int getCurrentProgress() {
        return getLevel();
    }

    /**
     * Level before the last addExp.
     */
    public synchronized int getStartLevel() {
        ensureLoaded();
        return startLevel;
    }

    /**
     * Exp inside the level before the last addExp.
     */
    public synchronized int getStartExp() {
        ensureLoaded();
        return startExp;
    }

    /**
     * Exp granted by the last addExp.
     */
    public synchronized int getEarnedExp() {
        ensureLoaded();
        return earnedExp;
    }

    public int getExpGained() {
        return getEarnedExp();
    }

    /**
     * Exp still needed to leave the given level from the given exp.
     */
    public int getExpLimit(int level, int exp) {
        return PictureDao.getInstance().getExpToLevelUp(level) - exp;
    }

    /**
     * Exp the level before the last addExp needs to level up.
     */
    public int getLevelExp() {
        return PictureDao.getInstance().getExpToLevelUp(getStartLevel());
    }

    /**
     * Number of pictures the current level unlocks.
     */
    public int getPictureCount() {
        return LevelConfig.getPicNumber(getLevel());
    }

    /**
     * Painted cells of the picture in percent (0 to 100), from its loaded paint data.
     */
    public int getProgress(String pictureId) {
        PictureLevel picture = PictureManager.getInstance().findItem(pictureId);
        if (picture == null) {
            return 0;
        }
        ArtProvider data = picture.getPictureData();
        if (!data.isLoaded() || data.getCellCount() == 0) {
            return picture.isFinished() ? 100 : 0;
        }
        return data.getPaintedCount() * 100 / data.getCellCount();
    }

    public int getProgressPercent(String pictureId) {
        return getProgress(pictureId);
    }

    public int getCompletionPercent(String pictureId) {
        return getProgress(pictureId);
    }
}
