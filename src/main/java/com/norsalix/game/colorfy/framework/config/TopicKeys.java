/*
 * Holds the topic identifiers and key names that the analytics calls use, as plain public static
 * strings. Several key names repeat across topics, such as "combination" for the pen, picture and
 * painting topics, so a value is picked out by its topic and key together.
 */
package com.norsalix.game.colorfy.framework.config;

public class TopicKeys {
    /**
     * These fields are not final, so any code can reassign them at runtime. The aliases at the end
     * copy the value current at class initialization and do not follow later changes.
     */
    public static  String enterPictureNetworkKey = "enter_picture_network";
    public static  String networkKey = "network";
    public static  String noNetworkKey = "no_network";

    public static String colorContrastTopic = "topic-1539929451819-781";

    public static String homepageTopic = "topic-6z9esplez";
    public static String homepageUiName = "homepage ui";
    public static String homepageEnterTopic = "topic-710az4fzt";
    public static String homepageEnterPictureEvent = "homepage_enter_picture";
    public static String enterHomepageEvent = "enter_homepage";
    public static String recommendTopic = "topic-741v14uzn";
    public static String recommendFileKey = "file_name";

    public static String paintingComboTopic = "topic-75ngluma3";

    public static String paintingComboKey = "combination";


    public static String pictureComboTopic = "topic-75ngmteo4";

    public static String pictureComboKey = "combination";

    public static String penComboTopic = "topic-75ngjipe2";

    public static String penComboKey = "combination";

    /**
     * The same string that PictureStats.topicForPicture returns for main-level and daily-challenge
     * sources, so level config and level pictures share one topic.
     */
    public static String levelConfigTopic = "topic-74nv0vppe";

    public static String loginTimeKey = "login_time";

    public static String loginNumKey = "login_num";

    public static String loginMaxKey = "login_max";

    public static String firstExpKey = "first_exp";

    public static String levelUpCaseKey = "levelup_case";

    public static String dailyTopic = "topic-74nv350pg";

    public static String dailySwitchKey = "daily_switch";

    public static String thumbnailTopic = "topic-74avot6zn";

    public static String paintingProgressBarKey = "painting_progress_bar";

    public static String penProgressBarKey = "pen_progress_bar";

    public static String countTopic = "topic-77wrwhyr5";

    public static String REFRESH_MAIN_ENTER = "refresh_main_enter";

    public static String DAILY_FIRST_SEVEN_DAYS_TOPIC = "topic-daily-first-seven-days";

    public static String DEVICE_CLICK_TOPIC = "topic-device-click";

    public static String LARGE_SCREEN_EVENT = "large_screen_click";

    public static String NORMAL_SCREEN_EVENT = "normal_screen_click";

    /**
     * The "continue" values of level-up, login and complete-recommend pictures go to the same
     * topics as their combinations (see PictureStats).
     */
    public static String LEVEL_UP_TOPIC = penComboTopic;

    public static String LOGIN_TOPIC = paintingComboTopic;

    public static String COMPLETE_RECOMMEND_TOPIC = pictureComboTopic;

}
