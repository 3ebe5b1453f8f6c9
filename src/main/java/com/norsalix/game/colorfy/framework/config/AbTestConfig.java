/*
 * Reads experiment and remote-config values from the analytics singleton and turns them into typed
 * settings for colour display, sandbox clicks, tools, levels, combinations and internal ads. Each
 * read passes a topic, a key, a default and a scope. Most getters query on every call, but
 * getRecommendTest caches its answer, first in a static field and then in preferences, and logs
 * the assignment once. The sandbox mode comes from preferences when set and otherwise from screen
 * size, and the three sandbox helpers all derive from getSandBoxMode.
 */
package com.norsalix.game.colorfy.framework.config;

import com.ihs.commons.log.Logger;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;

public class AbTestConfig {

    public enum ColorMode {
        ALL_COLOR,
        BUTTON_PRESS_SHOW_COLOR_PICTURE,
        GRAY_PICTURE
    }

    public enum SandBoxMode {
        NO_SAND_BOX("no sandbox"),
        SINGLE_CLICK("single click"),
        DOUBLE_CLICK("double click");
        SandBoxMode (String label) {
            this.label = label;
        }
        String label;
    }

    /**
     * Config strings other than the three cases keep the GRAY_PICTURE starting value, as does the
     * default "gray".
     */
    public static ColorMode getColorMode() {
        if (isGrayOnlyMode()) {
            return ColorMode.GRAY_PICTURE;
        }
        ColorMode colorMode = ColorMode.GRAY_PICTURE;
        String mode = com.talsaria.analytics.Analytics.getInstance().getString(TopicKeys.colorContrastTopic, "color_contrast", "gray", com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);

        switch (mode) {
            case "color":
                colorMode = ColorMode.ALL_COLOR;
                break;
            case "gray":
                colorMode = ColorMode.GRAY_PICTURE;
                break;
            case "preview":
                colorMode = ColorMode.BUTTON_PRESS_SHOW_COLOR_PICTURE;
                break;
        }
        return colorMode;
    }

    private static String sandBoxEnableKey = "sand_box_enable";

    /**
     * Returns true unconditionally, so getColorMode returns GRAY_PICTURE before it reads the
     * config.
     */
    public static boolean isGrayOnlyMode() {
        return true;
    }

    public static SandBoxMode getSandBoxMode() {
        // A stored enable flag takes precedence over a stored click mode
        if (PrefUtils.contains(sandBoxEnableKey)) {
            // A stored true maps to DOUBLE_CLICK rather than SINGLE_CLICK.
            return PrefUtils.getBoolean(sandBoxEnableKey, false) ? SandBoxMode.DOUBLE_CLICK : SandBoxMode.NO_SAND_BOX;
        }

        // The stored string must be an enum constant name such as "DOUBLE_CLICK", since valueOf
        // throws IllegalArgumentException for anything else, labels like "double click" included.
        // The fallback is "NO_SAND_BOX" because enum toString returns the name.
        if (PrefUtils.contains("sand_box_click_mode")) {
            return SandBoxMode.valueOf(PrefUtils.getString("sand_box_click_mode", SandBoxMode.NO_SAND_BOX.toString()));
        }
        // With nothing stored, large screens get single-click sandbox and others get none.
        return DisplayUtils.isLargeScreen() ? SandBoxMode.SINGLE_CLICK : SandBoxMode.NO_SAND_BOX;

    }

    public static boolean isSandBoxEnabled() {
        return getSandBoxMode() != SandBoxMode.NO_SAND_BOX;
    }

    public static boolean isDoubleClickMode() {
        return getSandBoxMode() == SandBoxMode.DOUBLE_CLICK;
    }

    /**
     * True only when getSandBoxMode is not NO_SAND_BOX and the screen is not large, for example a
     * stored DOUBLE_CLICK on a screen that is not large.
     */
    public static boolean isSandBoxSingleClickOnly() {
        return isSandBoxEnabled() && !DisplayUtils.isLargeScreen();
    }

    /**
     * Enabled only when the value equals 1.0 exactly; because the default is 1.0, the test is on
     * when the config has no value.
     */
    public static boolean isToolTestEnabled() {
        double value = com.talsaria.analytics.Analytics.getInstance().getDouble("topic-70zv37xzm", "tool_test", 1.0, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
        return value == 1.0;
    }

    /**
     * Bomb number and bomb radius share one topic, with defaults of 3 and 7.
     */
    public static double getBombNumber() {
        return com.talsaria.analytics.Analytics.getInstance().getDouble("topic-74atgcgnl", "bomb_number_test", 3.0, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    /**
     * Cache for the recommend case. Once set, it is returned without reading preferences or the
     * config again for the life of the process.
     */
    private static String recommendValue;
    private static String defaultRecommend = "default";
    public static String getRecommendTest() {
        if (recommendValue != null) {
            return recommendValue;
        }
        // An empty stored string counts as not yet assigned, so the case is resolved, persisted
        // and logged. A config value of "" would therefore be resolved again in the next fresh
        // process.
        String storedValue = PrefUtils.getString("recommend_test_key", "");
        if (storedValue.equals("")) {
            // When the forced default case applies, the config is not read and "default" is
            // stored.
            if (com.talsaria.analytics.InstallInfo.isDefaultCaseForced()) {
                recommendValue = defaultRecommend;
            } else {
                recommendValue = com.talsaria.analytics.Analytics.getInstance().getString(TopicKeys.recommendTopic, TopicKeys.recommendFileKey, defaultRecommend, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
            }
            PrefUtils.putString("recommend_test_key", recommendValue);
            // Logged only on the first resolution, since later calls find the stored or cached
            // value.
            EventLogger.logPlacementMatch(net.appcloudbox.autopilot.Autopilot.getAssignedCase(), recommendValue);
            Logger.debug("Recommend", recommendValue);
        } else {
            recommendValue = storedValue;
        }
        return recommendValue;
    }

    public static boolean isRecommendNotDefault() {

        // Resolves the case through getRecommendTest, so the first call may persist and log it.
        return !defaultRecommend.equals(getRecommendTest());
    }


    public static boolean isThumbnailTest() {
        return com.talsaria.analytics.Analytics.getInstance().getBoolean("topic-74avot6zn", "thumbnail_test2312", false, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    public static boolean isAutoChangePenTest() {
        return com.talsaria.analytics.Analytics.getInstance().getBoolean("topic-74arxsufi", "auto_change_pen_test2312", true, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    public static boolean isBombTest() {
        return com.talsaria.analytics.Analytics.getInstance().getBoolean("topic-74caanrxu","bomb_test", true, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    public static double getBombRadius() {
        return com.talsaria.analytics.Analytics.getInstance().getDouble("topic-74atgcgnl", "bomb_radius_test", 7d, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    public static boolean isOptimizationEnabled() {

        return com.talsaria.analytics.Analytics.getInstance().getBoolean("topic-74at9uelk","use_optimization", false, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    /**
     * True shows the completion page with recommendations (LevelCompleteView), false the plain
     * level notice. Same topic as the page's recommendation events.
     */
    public static boolean useLevelCompletePage() {
        return com.talsaria.analytics.Analytics.getInstance().getBoolean("topic-74at9uelk", "use_level_complete_page", true, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    /**
     * Without auto-select, true starts on the second pen instead of the first.
     */
    public static boolean startWithSecondPen() {
        return com.talsaria.analytics.Analytics.getInstance().getBoolean("topic-74arxsufi", "start_with_second_pen", false, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    /**
     * Login and level getters all read the level config topic, the same key PictureStats returns
     * for level sources. The casts truncate toward zero: a config value of 120.9 gives 120, and
     * the login max defaults to 0.
     */
    public static long getLoginTime() {
        return (long) com.talsaria.analytics.Analytics.getInstance().getDouble(TopicKeys.levelConfigTopic, TopicKeys.loginTimeKey, 120.0, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    public static int getLoginNum() {
        return (int) com.talsaria.analytics.Analytics.getInstance().getDouble(TopicKeys.levelConfigTopic, TopicKeys.loginNumKey, 4.0, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    public static int getLoginMax() {
        return (int) com.talsaria.analytics.Analytics.getInstance().getDouble(TopicKeys.levelConfigTopic, TopicKeys.loginMaxKey, 0.0, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    public static String getLevelCsv() {
        return com.talsaria.analytics.Analytics.getInstance().getString(TopicKeys.levelConfigTopic, TopicKeys.levelUpCaseKey, "Level.csv", com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    public static int getFirstExp() {
        return (int) com.talsaria.analytics.Analytics.getInstance().getDouble(TopicKeys.levelConfigTopic, TopicKeys.firstExpKey, 1.0, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    public static int getAppRateTime() {
        return (int) com.talsaria.analytics.Analytics.getInstance().getDouble("topic-74rtrfohx", "app_rate_time", 1.0, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    public static boolean isDailySwitchOn() {
        return com.talsaria.analytics.Analytics.getInstance().getBoolean(TopicKeys.dailyTopic, TopicKeys.dailySwitchKey, true, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    /**
     * The three combination getters share one default JSON string, a single entry with set
     * "random" and limit "-1", and each reads from its own topic. PictureStats maps open reasons
     * onto these same topics.
     */
    public static String getPictureCombination() {
        return com.talsaria.analytics.Analytics.getInstance().getString(TopicKeys.pictureComboTopic, TopicKeys.pictureComboKey, "[{\"set\" : \"random\", \"limit\" : \"-1\"}]", com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    public static String getPaintingCombination() {
        return com.talsaria.analytics.Analytics.getInstance().getString(TopicKeys.paintingComboTopic, TopicKeys.paintingComboKey, "[{\"set\" : \"random\", \"limit\" : \"-1\"}]", com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    public static String getPenCombination() {
        return com.talsaria.analytics.Analytics.getInstance().getString(TopicKeys.penComboTopic, TopicKeys.penComboKey, "[{\"set\" : \"random\", \"limit\" : \"-1\"}]", com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    public static boolean isPaintingProgressBarOn() {
        return com.talsaria.analytics.Analytics.getInstance().getBoolean(TopicKeys.thumbnailTopic, TopicKeys.paintingProgressBarKey, false, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    public static boolean isPenProgressBarOn() {
        return com.talsaria.analytics.Analytics.getInstance().getBoolean(TopicKeys.thumbnailTopic, TopicKeys.penProgressBarKey, false, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
    }

    /**
     * Any non-zero value, negative included, enables counting, while the default of 0 leaves it
     * off.
     */
    public static boolean isAdCountEnabled() {
        double value = com.talsaria.analytics.Analytics.getInstance().getDouble(TopicKeys.countTopic, TopicKeys.enterPictureNetworkKey, 0d, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
        return value != 0d;
    }

    /**
     * Reads with the one-day scope, as do the two internal ad records below, unlike the lifetime
     * scope used elsewhere. Any value other than the string "0" counts as a placement.
     */
    public static boolean hasInternalPlacement() {
        String placement = com.talsaria.analytics.Analytics.getInstance().getString("topic-78p1zc4pc", "internal_placement", "0", com.talsaria.analytics.Analytics.AnalyticsScope.OneDay);
        return !placement.equals("0");
    }

    /**
     * Records one click event per call under the same internal placement topic.
     */
    public static void recordInternalAdClick () {
        com.talsaria.analytics.Analytics.getInstance().logTopicEvent("topic-78p1zc4pc", "internal_ads_click", com.talsaria.analytics.Analytics.AnalyticsScope.OneDay);
    }

    public static void recordInternalAdImpression () {
        com.talsaria.analytics.Analytics.getInstance().logTopicEvent("topic-78p1zc4pc", "internal_ads_impression", com.talsaria.analytics.Analytics.AnalyticsScope.OneDay);
    }
}
