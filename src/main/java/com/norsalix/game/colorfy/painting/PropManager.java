/*
 * Static helpers that hold no instance state. Counters persist through PrefUtils and tunables come
 * from AppConfig with built-in defaults, so results can change between calls. Choosing a prop
 * takes two stages: pickRandomProp weighs Bomb against Hint by their appear rates, then
 * pickPropVariant decides between an ad-backed offer and the daily free allowance. consume*
 * decrements the free allowances and resetDailyProps restores them to config values. increment*
 * methods read, add one, write and return the new count. The remaining methods map prop types to
 * event names and forward analytics.
 */
package com.norsalix.game.colorfy.painting;

import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.progress.GameProgress;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;
import com.norsalix.game.colorfy.painting.tool.PropType;

import java.util.HashMap;

/**
 * Prop selection, daily prop counters and related analytics helpers.
 */

public class PropManager {
    private static String separator = "_";

    public static boolean isEventTriggerGridEnabled() {
        // Enabled unless the analytics value equals its own default, so an unset value leaves it
        // disabled.
        return !"event_trigger_grid_number0".equals(getEventTriggerGridNumber());
    }

    /**
     * With the default rates of 10 and 20, the bomb probability is 10/30 ≈ 0.33. Math.random()
     * below or equal to that yields Bomb, and anything else yields Hint.
     */
    public static PropType pickRandomProp() {
        if (Math.random() <= computeBombProbability()) {
            return PropType.Bomb;
        } else {
            return PropType.Hint;
        }
    }

    /**
     * The ad chance is adRate / (freeLeft + adRate). With the default rate of 6 and 3 free hints
     * left, that is 6/9 ≈ 0.67, and with 0 left it is 1.0. A Hint input maps to Hint variants and
     * every other input maps to Bomb variants. If both numbers are 0, the ratio is NaN, the
     * comparison is false, and the zero free count still gives the _AD variant.
     */
    public static PropType pickPropVariant(PropType prop) {
        if (Math.random() <= getAdRate(prop)) {
            return prop == PropType.Hint ? PropType.Hint_AD : PropType.Bomb_AD;
        } else {
            if (prop == PropType.Hint) {
                return getDailyFreeHints() > 0 ? PropType.Hint_Free : PropType.Hint_AD;
            } else {
                return getDailyFreeBombs() > 0 ? PropType.Bomb_Free : PropType.Bomb_AD;
            }
        }
    }

    /**
     * Before the stored value has ever been written, the config allowance is returned (2 bombs, 3
     * hints by default).
     */
    public static int getDailyFreeBombs() {
        return PrefUtils.getInt("Props_Files", "props_bomb_daily_use", getDailyFreeBombConfig());
    }

    public static int getDailyFreeHints() {
        return PrefUtils.getInt("Props_Files", "props_hint_daily_use", getDailyFreeHintConfig());
    }

    /**
     * Decrements without a lower bound: calling this at 0 stores -1.
     */
    public static void consumeDailyFreeBomb() {
        PrefUtils.putInt("Props_Files", "props_bomb_daily_use", getDailyFreeBombs() - 1);
    }

    public static void consumeDailyFreeHint() {
        PrefUtils.putInt("Props_Files", "props_hint_daily_use", getDailyFreeHints() - 1);
    }

    /**
     * Restores both free allowances from config, zeroes the per-type and total use/get counters,
     * and sets the first-daily-use flag back to true. The reward alert count is not cleared here,
     * so it keeps growing across resets.
     */
    public static void resetDailyProps() {
        PrefUtils.putInt("Props_Files", "props_bomb_daily_use", getDailyFreeBombConfig());
        PrefUtils.putInt("Props_Files", "props_hint_daily_use", getDailyFreeHintConfig());

        PrefUtils.putInt("Props_Files", "bomb_daily_use_count", 0);
        PrefUtils.putInt("Props_Files", "bucket_daily_use_count", 0);
        PrefUtils.putInt("Props_Files", "hint_daily_use_count", 0);
        PrefUtils.putBoolean("Props_Files", "props_first_daily_use", true);
        PrefUtils.putInt("Props_Files", "props_daily_use_count", 0);
        PrefUtils.putInt("Props_Files", "props_daily_bomb_get_count", 0);
        PrefUtils.putInt("Props_Files", "props_daily_get_count", 0);
    }

    /**
     * Read-modify-write on the stored counter. Starting from an absent key, the first call stores
     * and returns 1.
     */
    public static int incrementBombUseCount() {
        int bombUse = PrefUtils.getInt("Props_Files", "bomb_daily_use_count", 0) + 1;
        PrefUtils.putInt("Props_Files", "bomb_daily_use_count", bombUse);
        return bombUse;
    }

    public static int incrementPropUseCount() {
        int propUse = PrefUtils.getInt("Props_Files", "props_daily_use_count", 0) + 1;
        PrefUtils.putInt("Props_Files", "props_daily_use_count", propUse);
        return propUse;
    }

    public static int incrementBombGetCount() {
        int bombGet = PrefUtils.getInt("Props_Files", "props_daily_bomb_get_count", 0) + 1;
        PrefUtils.putInt("Props_Files", "props_daily_bomb_get_count", bombGet);
        return bombGet;
    }

    public static int incrementPropGetCount() {
        int propGet = PrefUtils.getInt("Props_Files", "props_daily_get_count", 0) + 1;
        PrefUtils.putInt("Props_Files", "props_daily_get_count", propGet);
        return propGet;
    }

    public static int incrementRewardAlertCount() {
        int count = PrefUtils.getInt("Props_Files", "props_reward_alert_count", 0) + 1;
        PrefUtils.putInt("Props_Files", "props_reward_alert_count", count);
        return count;
    }

    public static int getBombRadius() {
        // The cast truncates toward zero, so a configured 2.9 becomes 2.
        return (int) AbTestConfig.getBombRadius();
    }

    public static int getDailyFreeBombConfig() {
        return com.ihs.commons.config.AppConfig.getInt(2, new String[]{"Application", "BucketAndBomb", "Bomb", "daily_free_bomb"});
    }

    public static int getDailyFreeHintConfig() {
        return com.ihs.commons.config.AppConfig.getInt(3, new String[]{"Application", "BucketAndBomb", "Hint", "daily_free_hint"});
    }

    /**
     * Uses the configured weights as counts. If both rates are 0, the result is NaN, and
     * pickRandomProp then always returns Hint.
     */
    private static double computeBombProbability() {
        return 1.0 * getBombAppearRate() / (getBombAppearRate() + getHintAppearRate());
    }

    private static double getAdRate(PropType prop) {
        return 1.0 * getAdAppearRate() / (getDailyFreeCount(prop) + getAdAppearRate());
    }

    /**
     * Every type other than Bomb, including Bucket and the variants, uses the hint allowance.
     */
    private static int getDailyFreeCount(PropType prop) {
        if (prop == PropType.Bomb) {
            return getDailyFreeBombs();
        } else {
            return getDailyFreeHints();
        }
    }

    private static int getAdAppearRate() {
        return com.ihs.commons.config.AppConfig.getInt(6, new String[]{"Application", "BucketAndBomb", "AD_appear_rate"});
    }

    private static int getBombAppearRate() {
        return com.ihs.commons.config.AppConfig.getInt(10, new String[]{"Application", "BucketAndBomb", "Bomb", "bomb_appear_rate"});
    }

    private static int getHintAppearRate() {
        return com.ihs.commons.config.AppConfig.getInt(20, new String[]{"Application", "BucketAndBomb", "Hint", "hint_appear_rate"});
    }

    /**
     * Read from the analytics service for the lifetime scope. The default is the disabling value
     * checked in isEventTriggerGridEnabled.
     */
    public static String getEventTriggerGridNumber() {
        String defaultValue = "event_trigger_grid_number0";
        String topicId = "topic-1539956324892-787";
        String keyId = "event_trigger_grid_number";
        return com.talsaria.analytics.Analytics.getInstance().getString(topicId, keyId, defaultValue, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    public static int getToolJitterInterval() {
        final int defaultValue = 500;
        String[] target = {"Application", "BucketAndBomb", "tool_jitter_interval"};
        return com.ihs.commons.config.AppConfig.getInt(defaultValue, target);
    }

    public static int getToolJitterDuration() {
        final int defaultValue = 200;
        String[] target = {"Application", "BucketAndBomb", "tool_jitter_duration"};
        return com.ihs.commons.config.AppConfig.getInt(defaultValue, target);
    }

    /**
     * key : tools_jitter_interval_no_use, default 10000
     */
    public static int getToolsJitterIntervalNoUse() {
        return com.ihs.commons.config.AppConfig.getInt(10000, new String[]{"Application", "tools_jitter_interval_no_use"});
    }

    /**
     * Requires the grid trigger to be enabled and sandbox mode to be off.
     */
    public static boolean canShowEventTrigger() {
        return (isEventTriggerGridEnabled() && !AbTestConfig.isSandBoxEnabled());
    }

    /**
     * Uses PrefUtils' default store rather than "Props_Files". Returns false until the flag is
     * written.
     */
    public static boolean isUserFirstObtainPicture() {
        return PrefUtils.getBoolean("is_user_first_obtain_picture", false);
    }

    public static void setUserFirstObtainPicture(boolean isFirstObtainPicture) {
        PrefUtils.putBoolean("is_user_first_obtain_picture", isFirstObtainPicture);
    }

    public static int getTotalBombCount() {
        return PrefUtils.getInt("picture_bomb_count_file", "total_bomb_count_key", 0);
    }

    public static int getTotalBombUsedCount() {
        return PrefUtils.getInt("picture_bomb_count_file", "total_bomb_used_count", 0);
    }

    public static int getTotalBucketCount() {
        return PrefUtils.getInt("picture_bucket_count_file", "total_bucket_count_key", 0);
    }

    public static int getTotalBucketUsedCount() {
        return PrefUtils.getInt("picture_bucket_count_file", "total_bucket_used_count", 0);
    }

    public static void logPictureStart() {
        com.talsaria.analytics.Analytics.logEvent("picture_start");
    }

    /**
     * All three variants of a prop share a name. free adds the "fall_" prefix. Types not listed
     * return an empty string.
     */
    public static String getPropTypeName(boolean free, PropType prop) {
        String name = "";
        switch (prop) {
            case Bomb:
            case Bomb_Free:
            case Bomb_AD:
                name = free ? "fall_bomb" : "bomb";
                break;
            case Hint:
            case Hint_Free:
            case Hint_AD:
                name = free ? "fall_hint" : "hint";
                break;
            case Bucket:
            case Bucket_Free:
            case Bucket_AD:
                name = free ? "fall_bucket" : "bucket";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Only the base Bomb, Hint and Bucket types have a click event. The _Free and _AD variants
     * return an empty string.
     */
    public static String getZeroClickEvent(PropType prop) {
        String name = "";
        switch (prop) {
            case Bomb:
                name = "zero_bomb_click";
                break;
            case Hint:
                name = "zero_hint_click";
                break;
            case Bucket:
                name = "zero_bucket_click";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * key must not be null, because equals is called on it. Hint types, and keys other than free,
     * reward or manual, return an empty string.
     */
    public static String getPropGetEvent(String key, PropType prop) {
        String name = "";
        switch (prop) {
            case Bomb:
            case Bomb_Free:
            case Bomb_AD:
                if (key.equals("free")) {
                    name = "free_fall_bomb_get";
                } else if (key.equals("reward")) {
                    name = "reward_fall_bomb_get";
                } else if (key.equals("manual")) {
                    name = "manual_bomb_get";
                }
                break;
            case Bucket:
            case Bucket_Free:
            case Bucket_AD:
                if (key.equals("free")) {
                    name = "free_fall_bucket_get";
                } else if (key.equals("reward")) {
                    name = "reward_fall_bucket_get";
                } else if (key.equals("manual")) {
                    name = "manual_bucket_get";
                }
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Unlike the other name mappers, this returns null rather than "" for any type except
     * Bomb_Free and Bomb_AD, so callers must check for null.
     */
    public static String getPropAppearEvent(PropType prop) {
        String name = null;
        switch (prop) {
            case Bomb_Free:
                name = "free_fall_bomb_appear";
                break;
            case Bomb_AD:
                name = "reward_fall_bomb_appear";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Sends the event with a single-entry parameter map.
     */
    public static void logEventWithParam(String analyticsName, String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        com.ihs.app.analytics.EventTracker.logEvent(analyticsName, params);
    }

    @SuppressWarnings("SameParameterValue")
    public static void logMetric(String metricName, double metric) {
        String topicId = "topic-70zv37xzm";
        com.talsaria.analytics.Analytics.getInstance().logTopicValue(topicId, metricName, metric, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    public static boolean isBombUnlocked() {
        // True from the unlock level on.
        return GameProgress.Instance.getCurrentLevel() >= getBombUnlockLevel();
    }

    /**
     * The default unlock level is 2, so isBombUnlocked is true from level 2 onward.
     */
    public static int getBombUnlockLevel() {
        return com.ihs.commons.config.AppConfig.getInt(2, new String[]{"Application", "BucketAndBomb", "bomb_unlock_level"});
    }
}
