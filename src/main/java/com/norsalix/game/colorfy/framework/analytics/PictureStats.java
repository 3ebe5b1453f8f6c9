/*
 * Sends picture completion and abandonment figures to the analytics singleton under each given
 * non-empty label, and maps where a picture was opened from to a topic key. topicForPicture turns
 * a draw source into a key, and topicForEvent pairs that key with the open reason to pick one of
 * three combination topics. topicForEvent returns null when the pairing does not match.
 */
package com.norsalix.game.colorfy.framework.analytics;

import android.text.TextUtils;

import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.framework.config.TopicKeys;

public class PictureStats {

    /**
     * Each non-empty label gets its own lifetime-scoped value record, so passing two labels logs
     * the same time twice. Null or empty labels are skipped, and calling with no labels logs
     * nothing.
     */
    public static void logCompleteTime(int time, String... genre) {
        for (String label : genre) {
            if (!TextUtils.isEmpty(label)) {
                com.talsaria.analytics.Analytics.getInstance().logTopicValue(label, "picture_complete_time", time, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
            }
        }
    }

    /**
     * Counts one lifetime-scoped event per non-empty label; the abandon methods below use the same
     * loop with different event names.
     */
    public static void logCompleteCount(String... genre) {
        for (String label : genre) {
            if (!TextUtils.isEmpty(label)) {
                com.talsaria.analytics.Analytics.getInstance().logTopicEvent(label, "picture_complete_count", com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
            }
        }
    }

    public static void logAbandonTime(int time, String... genre) {
        for (String label : genre) {
            if (!TextUtils.isEmpty(label)) {
                com.talsaria.analytics.Analytics.getInstance().logTopicValue(label, "picture_abandon_time", time, com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
            }
        }
    }

    public static void logAbandonCount(String... genre) {
        for (String label : genre) {
            if (!TextUtils.isEmpty(label)) {
                com.talsaria.analytics.Analytics.getInstance().logTopicEvent(label, "picture_abandon_count", com.talsaria.analytics.Analytics.AnalyticsScope.LifeTime);
            }
        }
    }
    /**
     * Copied from TopicKeys when this class initializes, so they hold the same values as
     * TopicKeys.LEVEL_UP_TOPIC, LOGIN_TOPIC and COMPLETE_RECOMMEND_TOPIC.
     */
    private static final String levelUpTopic =  TopicKeys.penComboTopic;
    private static final String completeTopic = TopicKeys.pictureComboTopic;
    private static final String loginTopic = TopicKeys.paintingComboTopic;

    /**
     * Needs a non-null openReason, since switching on null throws. Example: a COMPLETE open from a
     * COMPLETE_RECOMMEND source yields the picture combination topic, while COMPLETE from
     * LEVEL_MAIN yields null; LEVEL_UP and LOGIN both require a level source.
     */
    public static String topicForEvent(PictureLevel.OpenReason openReason, PageLauncher.DrawSourceExtra drawSourceExtra) {
        String topic = null;
        String key = PictureStats.topicForPicture(drawSourceExtra);
        switch (openReason) {
            case COMPLETE :
                if (TextUtils.equals(key, "topic-74nv41b9h")) {
                    topic = completeTopic;
                }
                break;
            case LEVEL_UP :
                if (TextUtils.equals(key, "topic-74nv0vppe")) {
                    topic = levelUpTopic;
                }
                break;
            case LOGIN :
                if (TextUtils.equals(key, "topic-74nv0vppe")) {
                    topic = loginTopic;
                }
                break;
        }
        return topic;
    }

    /**
     * Returns null for a null extra and for any source type without a case here. Main-level and
     * daily-challenge sources share the key equal to TopicKeys.levelConfigTopic, and the daily
     * source key equals TopicKeys.dailyTopic.
     */
    public static String topicForPicture(PageLauncher.DrawSourceExtra drawSourceExtra) {
        String key = null;
        if (drawSourceExtra != null) {
            switch (drawSourceExtra.getSourceType()) {
                case COMPLETE_RECOMMEND :
                    key = "topic-74nv41b9h";
                    break;
                case LEVEL_DAILY_CHALLENGE:
                case LEVEL_MAIN:
                    key = "topic-74nv0vppe";
                    break;
                case MY_ART_SOURCE:
                    key = "topic-74nv20evf";
                    break;
                case DAILY_CHANGE :
                    key = "topic-74nv350pg";
                    break;
            }
        }
        return key;
    }
}
