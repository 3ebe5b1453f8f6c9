/*
 * Static helpers that turn game progress and picture actions into analytics events. Events go out
 * through three channels: flat string maps via EventTracker, counters and topic events via
 * Analytics, and JSON payloads via the library EventLogger, which logWithGameStats fills with
 * player-level and start/complete counters. Preference files hold shared state: last-log times for
 * once-per-day events, flags for once-only new-user steps and first-time topics, and per-picture
 * usage counters. GameStats carries the previous picture between clicks and the painting duration
 * until a complete or abandon report resets it. logEvent is the common path that splits a large
 * ordered map into several events of at most seven parameters.
 */
package com.norsalix.game.colorfy.framework.analytics;

import android.text.TextUtils;

import com.talsaria.ads.AdPresenter;
import com.talsaria.analytics.AppLogger;
import com.talsaria.analytics.LoginTimeUtil;
import com.talsaria.analytics.Analytics;
import com.ihs.app.analytics.EventTracker;
import com.ihs.app.framework.AppContext;
import com.ihs.commons.log.Logger;
import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PaintPaths;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.art.model.Picture;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.data.daily.DailyArtManager;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.config.TopicKeys;
import com.norsalix.game.colorfy.framework.progress.GameProgress;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;
import com.norsalix.game.colorfy.framework.utils.JsonUtils;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;
import com.norsalix.game.colorfy.painting.PropManager;
import com.norsalix.game.colorfy.painting.tool.BombCounter;
import com.norsalix.game.colorfy.painting.tool.BucketCounter;
import com.norsalix.game.colorfy.stats.GameStats;
import com.norsalix.game.colorfy.stats.SessionStats;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {
    /**
     * Public and non-final, so any caller can reassign it; logException reads it on each call
     * rather than fixing the name at load time.
     */
    public static String EXCEPTION_EVENT = "App_Exception";
    public static String ERROR_KEY = "error";

    /**
     * Returns without logging on a null or empty description, so the error map never holds an
     * empty value.
     */
    public static void logException(String errorDesc) {
        if (TextUtils.isEmpty(errorDesc)) {
            return;
        }
        Map<String, String> infos = new HashMap<>();
        infos.put(ERROR_KEY, errorDesc);
        EventTracker.logEvent(EXCEPTION_EVENT, infos);
    }

    /**
     * Returns true only when the event was actually sent. The send time is stored in the same
     * preferences file that canLogToday reads, so a second call on the same day returns false.
     */
    public static boolean logOncePerDay(String event, LinkedHashMap<String, String> params) {
        // canLogToday returns true when the event was already logged today, so it is negated here
        // to decide whether to send.
        boolean shouldLog = !canLogToday(event);
        if (shouldLog) {
            logEvent(event, params);
            // The time is written after logEvent returns, so a call that logs nothing (empty
            // params) still marks the day as done.
            PrefUtils.putLong("flurry_log_time_file", event, new Date().getTime());
        }
        return shouldLog;
    }

    /**
     * Reads the last log time for the key, defaulting to 0 when it was never written. It reports
     * true when the day difference from that time to now is zero or less, meaning the event
     * already went out today.
     */
    public static boolean canLogToday(String keyName) {
        long value = PrefUtils.getLong("flurry_log_time_file", keyName, 0L);
        return DisplayUtils.getDayDiff(value, Calendar.getInstance().getTimeInMillis()) <= 0;
    }

    /**
     * Returns early on an empty name or an empty or null map. Maps of up to seven entries go out
     * as one event. Larger ones are cut in insertion order into chunks of seven, named event,
     * event_1, event_2 and so on. For example, 16 params give event with 7, event_1 with 7 and
     * event_2 with 2.
     */
    public static void logEvent(String event, LinkedHashMap<String, String> params) {
        if (TextUtils.isEmpty(event) || params == null || params.size() == 0) {
            return;
        }

        // Copying means later changes by the caller to params, such as logLoginStats adding
        // login_days, do not touch what is iterated here.
        LinkedHashMap<String, String> map = new LinkedHashMap<>(params);
        // Split params into multiple events of at most 7 params each
        if (map.size() <= 7) {
            EventTracker.logEvent(event, map);
        } else {
            int count = 0;
            int num = 0;
            // Each chunk is a HashMap, so the chunks follow insertion order but the key order
            // inside a chunk is not kept.
            Map<String, String> splitParams = new HashMap<>();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                splitParams.put(entry.getKey(), entry.getValue());
                // count resets to 0 after each full chunk; num counts the chunks already sent and
                // drives the name suffix.
                if(++count >= 7) {
                    if (num == 0) {
                        EventTracker.logEvent(event, splitParams);
                    } else {
                        EventTracker.logEvent(event + "_" + num, splitParams);
                    }
                    ++num;
                    splitParams = new HashMap<>();
                    count = 0;
                }
            }
            // Skipped when the size is an exact multiple of seven; 14 params end with event_1 and
            // no empty trailing event.
            if (splitParams.size() != 0) {
                // num can only be 0 here if no full chunk was sent, which cannot happen on this
                // branch because the map has more than seven entries; the check mirrors the naming
                // used in the loop.
                String eventName = num == 0 ? event : event + "_" + num;
                EventTracker.logEvent(eventName, splitParams);
            }
        }

    }

    /**
     * The whole report is gated on login_ALL, which is logged last. Until login_ALL has been
     * recorded today, every call rebuilds and retries the day-specific event too, though that
     * event is itself limited to once a day.
     */
    public static void logLoginStats() {
        if (!canLogToday("login_ALL")) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // Bucket bounds for getRangeText, shared by all six counters below.
            int[] indexes = new int[]{0, 1, 2, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 200, 300, 400};
            params.put("total_complete", DisplayUtils.getRangeText(PaintPaths.getInstance().getTotalCompleteCount(), indexes));
            params.put("total_not_free_picture", DisplayUtils.getRangeText(PaintPaths.getInstance().getTotalNotFreeCount(), indexes));
            params.put("total_start", DisplayUtils.getRangeText(PaintPaths.getInstance().getTotalStartCount(), indexes));
            params.put("total_vedio_play_get_tools", DisplayUtils.getRangeText(PaintPaths.getInstance().getTotalVideoPlayCount(), indexes));
            params.put("total_boom_used", DisplayUtils.getRangeText(PropManager.getTotalBombUsedCount(), indexes));
            params.put("total_paint_used", DisplayUtils.getRangeText(PropManager.getTotalBucketUsedCount(), indexes));
            params.put("user_type", DisplayUtils.isNewUser() ? "new" : "old");
            params.put("device_type", DisplayUtils.isLargeScreen() ? "pad" : "phone");
            // At this point the map holds 9 entries, so the day event splits into login_<day> with
            // 7 and login_<day>_1 with 2.
            params.put("level", "" + GameProgress.Instance.getPlayerLevel());

            int loginDay = LoginTimeUtil.getLoginDayCount();
            // An empty day key skips the per-day event, but login_ALL is still sent.
            String dayKey = PaintPaths.getInstance().getLoginDayKey(loginDay);
            if (!TextUtils.isEmpty(dayKey)) {
                logOncePerDay("login_" + dayKey, params);
            }

            // Added after the day event, so only login_ALL carries it. It is reported one-based: a
            // login day count of 0 is sent as "1". With 10 entries, login_ALL splits into 7 and 3.
            params.put("login_days", "" + (loginDay + 1));
            logOncePerDay("login_ALL", params);

            // A persisted flag keeps daily_new_user to a single send per install, even though this
            // block can run on several days while the user still counts as new.
            if (DisplayUtils.isNewUser() && !PrefUtils.getBoolean("autopilot_log_daily_new_user", false)) {
                Analytics.logEvent("daily_new_user");
                PrefUtils.putBoolean("autopilot_log_daily_new_user", true);
            }
        }
    }

    /**
     * Sends the old-style enter_<day> map (which uses the key PictureName) and the seven-entry
     * picture_enter, which fits in one event. Under gray-only mode it sends a copy named
     * picture_enter_new_ui. SessionStats is then notified, and for REFRESH_MAIN sources a topic
     * event is logged.
     */
    public static void logPictureEnter(PictureLevel pictureLevel, PageLauncher.DrawSourceExtra source) {
        int login = LoginTimeUtil.getLoginDayCount();
        String dayKey = PaintPaths.getInstance().getLoginDayKey(login);
        int totalStart = PaintPaths.getInstance().getTotalStartCount();
        int todayStart = PaintPaths.getInstance().getTodayStartCount(login);
        // The reward flag here is the text "0" or "1", while logPictureComplete sends it as "true"
        // or "false".
        String isReward = pictureLevel.isFree() ? "0" : "1";
        String userType = DisplayUtils.isNewUser() ? "new" : "old";
        String picClassification = getPictureClassification(pictureLevel);
        if (!TextUtils.isEmpty(dayKey)) {
            Map<String, String> params = new HashMap<>();
            params.put("today_start", "" + todayStart);
            params.put("total_start", "" + totalStart);
            params.put("PictureName", pictureLevel.getImagePath());
            params.put("source", source.getSourceName());
            params.put("is_reward", isReward);
            EventTracker.logEvent("enter_" + dayKey, params);
        }

        LinkedHashMap<String, String> paramsLinked = new LinkedHashMap<>();
        paramsLinked.put("today_start", "" + todayStart);
        paramsLinked.put("total_start", "" + totalStart);
        paramsLinked.put("pic_name", pictureLevel.getImagePath());
        paramsLinked.put("source", source.getSourceName());
        paramsLinked.put("is_reward", isReward);
        paramsLinked.put("user_type", userType);
        paramsLinked.put("pic_classification", picClassification);

        logEvent("picture_enter", paramsLinked);

        if (AbTestConfig.isGrayOnlyMode()) {
            logEvent("picture_enter_new_ui", paramsLinked);
        }

        SessionStats.onPictureEnter();

        if (source.getSourceType() == PageLauncher.DrawSourceExtra.SourceType.REFRESH_MAIN) {
            logRefreshMainEnter();
            // Re-reads the count rather than using todayStart, so first_picture_begin fires when
            // today's start count equals 1 at this point.
            if (PaintPaths.getInstance().getTodayStartCount(login) == 1) {
                Analytics.logEvent("first_picture_begin");
            }
        }
    }

    private static void logRefreshMainEnter() {
        Analytics.logEvent(TopicKeys.REFRESH_MAIN_ENTER);
    }

    /**
     * The order of steps is new-user steps, painting time, per-topic count and duration, then flat
     * events, then the JSON report. GameStats is reset at the end of that report, so the duration
     * and pen-change values must be read before it.
     */
    public static void logPictureComplete(PictureLevel pictureLevel, ArtProvider artProvider, PageLauncher.DrawSourceExtra source) {
        long totalTime = GameStats.getPaintingDuration();
        Logger.debug("PixelAnalytics", "complete time: " + totalTime);

        // While the guide is active, step 3.8 is logged before step 11. Each step is logged at
        // most once for a new user.
        if (PaintPaths.getInstance().isGuideActive()) {
            logNewUserStep("3.8");
        }
        logNewUserStep("11");

        logPaintingTime(totalTime);

        String sourceTopic = PictureStats.topicForPicture(source);
        String reasonTopic = PictureStats.topicForEvent(pictureLevel.getOpenReason(), source);

        PictureStats.logCompleteCount(new String[]{sourceTopic, reasonTopic});
        PictureStats.logCompleteTime((int) (totalTime), new String[]{sourceTopic, reasonTopic});


        int login = LoginTimeUtil.getLoginDayCount();
        // These counters are created only to read the current bomb and bucket counts for the
        // run-out flags and are unregistered near the end of the method.
        BombCounter bombCounter = new BombCounter();
        BucketCounter bucketCounter = new BucketCounter();

        int totalAmount = PaintPaths.getInstance().getTotalCompleteCount();
        // The total already includes this completion, so first_picture_complete fires when it
        // equals 1.
        if (totalAmount == 1) {
            Analytics.logEvent("first_picture_complete");
        }

        LinkedHashMap<String, String> paramLinked = new LinkedHashMap<>();
        paramLinked.put("today_complete", "" + PaintPaths.getInstance().getTodayCompleteCount(login));
        paramLinked.put("total_complete", "" + totalAmount);
        paramLinked.put("pic_name", pictureLevel.getImagePath());
        paramLinked.put("is_reward", "" + !pictureLevel.isFree());
        // A run-out flag is "1" when the count is zero or less and "0" otherwise.
        paramLinked.put("is_boom_run_out", bombCounter.getBombCount() > 0 ? "0" : "1");
        paramLinked.put("is_paint_run_out", bucketCounter.getBucketCount() > 0 ? "0" : "1");

        Map<String, String> params = new HashMap<>();
        params.put("boom_extra", "" + PropManager.getTotalBombCount());
        params.put("paint_extra", "" + PropManager.getTotalBucketCount());
        params.put("library", source.getSourceName());

        String dayKey = PaintPaths.getInstance().getLoginDayKey(login);
        if (!TextUtils.isEmpty(dayKey)) {
            // A HashMap copy is passed so that the entries added to paramLinked below do not reach
            // this event.
            EventTracker.logEvent("complete_" + dayKey, new HashMap<>(paramLinked));
            EventTracker.logEvent("complete_tool_extra_" + dayKey, params);

            // Only on day key "1" in gray-only mode. The seven entries here are merged from both
            // maps and fit in a single event.
            if (dayKey.equals("1") && AbTestConfig.isGrayOnlyMode()) {
                LinkedHashMap<String, String> newCompleteParam = new LinkedHashMap<>();
                newCompleteParam.put("today_complete", paramLinked.get("today_complete"));
                newCompleteParam.put("total_complete", paramLinked.get("total_complete"));
                newCompleteParam.put("pic_name", paramLinked.get("pic_name"));
                newCompleteParam.put("is_reward", paramLinked.get("is_reward"));
                newCompleteParam.put("boom_extra", params.get("boom_extra"));
                newCompleteParam.put("source", source.getSourceName());
                newCompleteParam.put("paint_extra", params.get("paint_extra"));
                logEvent("complete_1_new_ui", newCompleteParam);
            }
        }

        // paramLinked grows from 6 to 13 entries, so picture_complete goes out as picture_complete
        // with 7 and picture_complete_1 with 6.
        paramLinked.put("boom_extra", "" + PropManager.getTotalBombCount());
        paramLinked.put("paint_extra", "" + PropManager.getTotalBucketCount());
        paramLinked.put("source", source.getSourceName());
        paramLinked.put("user_type", DisplayUtils.isNewUser() ? "new" : "old");


        paramLinked.put("pic_classification", getPictureClassification(pictureLevel));
        paramLinked.put("is_today_new", pictureLevel.isTodayUpdated() ? "today_new_picture" : "old_picture");
        paramLinked.put("pic_level", "" + pictureLevel.getLevel());
        Analytics.logEvent("picture_complete");
        logEvent("picture_complete", paramLinked);

        // Stored before the next picture click, where logPictureClickDetails reads its status as
        // end_status_last_game.
        PictureManager.getInstance().setLastPicture(pictureLevel);
        String percent = getCompletePercentage(pictureLevel);
        JSONObject json = new JSONObject();
        try {
            json.put("picture_name", pictureLevel.getImagePath());
            json.put("picture_source", source.getSourceName());
            json.put("picture_level", pictureLevel.getLevel());
            json.put("current_complete_percentage", percent);
            json.put("duration", totalTime);
            json.put("pen_count", artProvider.getSections().size());
            json.put("pen_change", GameStats.getPenChangeCount());
            json.put("method", pictureLevel.getRecommendMethod());
            json.put("get_type", pictureLevel.getOpenReason());

            // The painting extras from GameStats are merged into the report before the common
            // counters are added by logWithGameStats.
            json = JsonUtils.merge(json, GameStats.getExtraStats());

            logWithGameStats("picture_complete", json);

            // The reset sits inside the try, so it runs only when every put and the merge succeed.
            GameStats.reset();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        bombCounter.unregister();
        bucketCounter.unregister();

        if (DailyArtManager.getInstance().isInFirstSevenDays()) {
            Analytics.getInstance().logTopicEvent(TopicKeys.DAILY_FIRST_SEVEN_DAYS_TOPIC, "picture_complete_dc_first_7_days", Analytics.AnalyticsScope.LifeTime);
        }
    }

    /**
     * The percentage is the painted cells over all cells of the picture data. Example: 30 painted
     * of 120 give 25, which getRangeText buckets against steps of 10 up to 100. A cell count of 0
     * gives Infinity or NaN in double maths, and the int cast turns these into Integer.MAX_VALUE
     * or 0.
     */
    private static String getCompletePercentage(PictureLevel pictureLevel) {
        int paintedCount = pictureLevel.getPictureData().getPaintedCount();
        int cellCount = pictureLevel.getPictureData().getCellCount();
        int percentage = (int) ((double) paintedCount / (double) cellCount * 100.0);
        return DisplayUtils.getRangeText(percentage, new int[]{0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100});
    }

    /**
     * Logs an abandon only when the caller asks for it and the picture is not finished, so a
     * completed picture never produces both events.
     */
    public static void logPictureQuitIfUnfinished(boolean shouldLog, PictureLevel pictureLevel, ArtProvider artProvider, PageLauncher.DrawSourceExtra source) {
        if (shouldLog && !pictureLevel.isFinished()) {
            logPictureAbandon(pictureLevel, artProvider, source);
        }
    }

    /**
     * Mirrors logPictureComplete: the duration and topic stats are followed by abandon_<day> and a
     * seven-entry picture_abandon sent as one event. The JSON report is sent last, and GameStats
     * is reset after it.
     */
    private static void logPictureAbandon(PictureLevel pictureLevel, ArtProvider artProvider, PageLauncher.DrawSourceExtra source) {
        long totalTime = GameStats.getPaintingDuration();
        Logger.debug("PixelAnalytics", "abandon time: " + totalTime);

        logPaintingTime(totalTime);

        String sourceTopic = PictureStats.topicForPicture(source);
        String reasonTopic = PictureStats.topicForEvent(pictureLevel.getOpenReason(), source);

        PictureStats.logAbandonCount(new String[]{sourceTopic, reasonTopic});
        PictureStats.logAbandonTime((int) (totalTime), new String[]{sourceTopic, reasonTopic});

        Map<String, String> eventInfos = new HashMap<>();
        eventInfos.put("pic_name", pictureLevel.getImagePath());
        int totalComplete = PaintPaths.getInstance().getTotalCompleteCount();
        eventInfos.put("total_complete", "" + totalComplete);
        String percent = getCompletePercentage(pictureLevel);
        eventInfos.put("complete_percentage_quit", percent);

        int login = LoginTimeUtil.getLoginDayCount();
        String dayKey = PaintPaths.getInstance().getLoginDayKey(login);
        if (!TextUtils.isEmpty(dayKey)) {
            EventTracker.logEvent("abandon_" + dayKey, eventInfos);
        }

        String userType = DisplayUtils.getUserType();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("source", source.getSourceName());
        params.put("user_type", userType);
        params.put("pic_classification", getPictureClassification(pictureLevel));

        params.put("pic_name", pictureLevel.getImagePath());
        params.put("is_finish", pictureLevel.isFinished() ? "true" : "false");
        params.put("total_complete_quit", totalComplete + "");

        params.put("complete_percentage_quit", percent);

        logEvent("picture_abandon", params);
        // As on completion, the last picture is recorded for the end_status_last_game value of the
        // next click.
        PictureManager.getInstance().setLastPicture(pictureLevel);

        pictureLevel.getStatus();
        Picture.PaintStatus paintStatus = Picture.PaintStatus.NOT_START;
        JSONObject json = new JSONObject();
        try {
            json.put("picture_name", pictureLevel.getImagePath());
            json.put("picture_source", source.getSourceName());
            json.put("picture_level", pictureLevel.getLevel());
            json.put("current_complete_percentage", percent);
            json.put("duration", totalTime);
            json.put("pen_count", artProvider.getSections().size());
            json.put("pen_change", GameStats.getPenChangeCount());
            json.put("method", pictureLevel.getRecommendMethod());
            json.put("get_type", pictureLevel.getOpenReason());

            json = JsonUtils.merge(json, GameStats.getExtraStats());
            logWithGameStats("picture_abandon", json);
            GameStats.reset();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Sends the three-key picture_begin map. For users in their first seven days of daily art, it
     * also counts a lifetime topic event.
     */
    public static void logPictureBegin(final PictureLevel pictureLevel, PageLauncher.DrawSourceExtra source) {
        Map<String, String> eventInfos = new HashMap<>();
        eventInfos.put("source", source.getSourceName());
        eventInfos.put("user_type", DisplayUtils.getUserType());
        eventInfos.put("pic_classification", getPictureClassification(pictureLevel));
        EventTracker.logEvent("picture_begin", eventInfos);

        if (DailyArtManager.getInstance().isInFirstSevenDays()) {
            Analytics.getInstance().logTopicEvent(TopicKeys.DAILY_FIRST_SEVEN_DAYS_TOPIC, "picture_begin_dc_first_7_days", Analytics.AnalyticsScope.LifeTime);
        }
    }

    /**
     * The detailed click report runs only when hasAdView is true. The first-day click counter and
     * the seven-day topic event are independent of it.
     */
    public static void logPictureClick(final PictureLevel pictureLevel, PageLauncher.DrawSourceExtra source, boolean hasAdView) {
        if (hasAdView) {
            logPictureClickDetails(pictureLevel, source);
        }

        // The stored count is incremented and saved before sending, so the first click on login
        // day 0 reports today_click "1". The count is not reset by this method.
        if (AbTestConfig.isGrayOnlyMode() && LoginTimeUtil.getLoginDayCount() == 0) {
            Map<String, String> params = new HashMap<>();
            int clickTimes = PrefUtils.getInt("new_ui_first_day_click_count", 0);
            PrefUtils.putInt("new_ui_first_day_click_count", ++clickTimes);
            params.put("today_click", "" + clickTimes);
            params.put("picture_name", pictureLevel.getImagePath());
            EventTracker.logEvent("picture_click_1_new_ui", params);
        }

        if (DailyArtManager.getInstance().isInFirstSevenDays()) {
            Analytics.getInstance().logTopicEvent(TopicKeys.DAILY_FIRST_SEVEN_DAYS_TOPIC, "picture_click_dc_first_7_days", Analytics.AnalyticsScope.LifeTime);
        }
    }

    /**
     * Logs step 3, the flat click event and its counter, and a device-size topic value. It then
     * sends a JSON report comparing this picture with the previous one, and finally stores this
     * picture as the new previous one.
     */
    public static void logPictureClickDetails(final PictureLevel pictureLevel, PageLauncher.DrawSourceExtra source) {

        logNewUserStep("3");

        int levelPic = pictureLevel.getLevel();
        Map<String, String> params = new HashMap<>();
        params.put("source", source.getSourceName());
        params.put("user_type", DisplayUtils.getUserType() );

        params.put("pic_classification", getPictureClassification(pictureLevel));
        params.put("is_today_new", pictureLevel.isTodayUpdated() ? "today_new_picture" : "old_picture");
        params.put("pic_level", "" + levelPic);
        // Player level minus picture level; for a player at level 5 opening a level-3 picture this
        // is "2", and negative when the picture is above the player.
        params.put("user_pic_level_diff", "" + (GameProgress.Instance.getPlayerLevel() - levelPic));
        EventTracker.logEvent("picture_click", params);
        Analytics.logEvent("picture_click");

        boolean isPad = DisplayUtils.isLargeScreen();
        Analytics.getInstance()
                .logTopicValue(TopicKeys.DEVICE_CLICK_TOPIC,
                        isPad ? TopicKeys.LARGE_SCREEN_EVENT : TopicKeys.NORMAL_SCREEN_EVENT,
                        1, Analytics.AnalyticsScope.LifeTime);

        if (source.getSourceType() == PageLauncher.DrawSourceExtra.SourceType.DAILY_CHANGE) {
            LinkedHashMap<String, String> dailyPictureParam = new LinkedHashMap<>();
            dailyPictureParam.put("pic_name", pictureLevel.getImagePath());
            // The day gap from the picture's last update to now, as computed by getDayDiff.
            int todayPictureDiff = DisplayUtils.getDayDiff(pictureLevel.getLastUpdateTime(), Calendar.getInstance().getTimeInMillis());
            dailyPictureParam.put("today_pic_level_diff", Integer.toString(todayPictureDiff));
            logEvent("daily_picture_click", dailyPictureParam);
        }


        // The previous-game values must be read before the setters below overwrite them with the
        // current picture.
        String lastPictureName = GameStats.getLastPictureName();
        Map<String, Object> gameParams = new HashMap<>();
        gameParams.put("picture_name", pictureLevel.getImagePath());
        gameParams.put("picture_source", source.getSourceName());
        if (lastPictureName != null) {
            gameParams.put("picture_name_last_game", lastPictureName);
            // When the stored name no longer resolves to a picture, the report carries a marker
            // entry of "null_" plus that name instead of the previous source, method and type.
            PictureLevel lastPictureLevel = PictureManager.getInstance().findItem(lastPictureName);
            if (lastPictureLevel != null) {
                String lastPictureSource = GameStats.getLastPictureSource();
                String lastPictureOpenReason = lastPictureLevel.getOpenReason().getCode();
                logLastGameContinue(lastPictureSource, lastPictureOpenReason);
                gameParams.put("picture_source_last_game", lastPictureSource);
                gameParams.put("method_last_game", lastPictureLevel.getRecommendMethod());
                gameParams.put("get_type_last_game", lastPictureOpenReason);
            } else {
                gameParams.put("logOnItemBaseClickException", "null_" + lastPictureName);
            }
        } else {
            gameParams.put("picture_name_last_game", "undefined");
        }
        if (PictureManager.getInstance().getLastPicture() != null) {
            gameParams.put("end_status_last_game", PictureManager.getInstance().getLastPicture().getStatus().toString());
        } else {
            gameParams.put("end_status_last_game", "undefined");
        }
        gameParams.put("picture_level", pictureLevel.getLevel());
        gameParams.put("picture_level_last_game", GameStats.getLastPictureLevel());
        gameParams.put("picture_status", pictureLevel.getStatus().toString());
        gameParams.put("method", pictureLevel.getRecommendMethod());
        gameParams.put("get_type", pictureLevel.getOpenReason().getCode());
        // The map is wrapped in a JSONObject and receives the common counters before it is sent.
        logWithParams("picture_click", gameParams);
        GameStats.setLastPictureLevel(pictureLevel.getLevel());
        GameStats.setLastPictureName(pictureLevel.getImagePath());
        GameStats.setLastPictureSource(source);

        // recordPictureStart runs after all start counts have been read, so the counts sent by
        // this click exclude it.
        SessionStats.onPictureClick();
        PaintPaths.getInstance().recordPictureStart();
    }

    /**
     * Compares the source name with the names built for LEVEL_MAIN and COMPLETE_RECOMMEND. For
     * LEVEL_MAIN, it then picks the level-up or login topic by the open reason code; any other
     * combination logs nothing.
     */
    private static void logLastGameContinue(String source, String reason) {
        if (source.equals(new PageLauncher.DrawSourceExtra(PageLauncher.DrawSourceExtra.SourceType.LEVEL_MAIN, null).getSourceName())) {
            if (reason.equals(PictureLevel.OpenReason.LEVEL_UP.getCode())) {
                Analytics.getInstance()
                        .logTopicValue(TopicKeys.LEVEL_UP_TOPIC, "continue", 1.0, Analytics.AnalyticsScope.LifeTime);
            } else if (reason.equals(PictureLevel.OpenReason.LOGIN.getCode())) {
                Analytics.getInstance()
                        .logTopicValue(TopicKeys.LOGIN_TOPIC, "continue", 1.0, Analytics.AnalyticsScope.LifeTime);
            }
        } else if (source.equals(new PageLauncher.DrawSourceExtra(PageLauncher.DrawSourceExtra.SourceType.COMPLETE_RECOMMEND, null).getSourceName())) {
            Analytics.getInstance().logTopicValue(TopicKeys.COMPLETE_RECOMMEND_TOPIC, "continue", 1.0, Analytics.AnalyticsScope.LifeTime);
        }
    }

    /**
     * Yields "animated" or "static", the value of pic_classification in every picture event here.
     */
    public static String getPictureClassification(PictureLevel pictureLevel) {
        return pictureLevel.isAnimated() ? "animated" : "static";
    }

    public static void logSharePageShow(PageLauncher.DrawSourceExtra source, PictureLevel pictureLevel, boolean isRate) {
        Map<String, String> eventInfos = new HashMap<>();
        eventInfos.put("source", source.getSourceName());
        eventInfos.put("user_type", DisplayUtils.getUserType());
        eventInfos.put("pic_classification", getPictureClassification(pictureLevel));
        eventInfos.put("is_rate", isRate ? "true" : "false");
        EventTracker.logEvent("picture_share_page_show", eventInfos);
    }

    /**
     * Counts one picture tile that stayed on screen.
     */
    public static void countPictureShow() {
        Analytics.logEvent("picture_show");
    }

    /**
     * One exposure of a picture, with the same classification keys as the click event.
     */
    public static void logPictureShow(PictureLevel pictureLevel) {
        Map<String, String> eventInfos = new HashMap<>();
        eventInfos.put("pic_classification", getPictureClassification(pictureLevel));
        eventInfos.put("pic_level", "" + pictureLevel.getLevel());
        eventInfos.put("user_type", DisplayUtils.getUserType());
        EventTracker.logEvent("picture_show", eventInfos);
    }

    /**
     * Keeps an {id, source} map for the picture_show report of logPictureShow().
     */
    public static void logPictureShowEvent(Map<String, String> picture) {
        SessionStats.getShownPictures().add(picture);
    }

    /**
     * Uses the one-entry path of logEvent, so each screen view is a single event.
     */
    public static void logScreen(String screenName) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("screen", screenName);
        logEvent("Screen_View", params);
    }

    /**
     * Turns the picture maps collected by logPictureShowEvent into a JSON array, one object per
     * picture with name, type, source and method. It then sends the array and clears the list. A
     * null list returns without logging or clearing.
     */
    public static void logPictureShow() {
        List<Map<String, String>> shownPictures = SessionStats.getShownPictures();
        if (shownPictures == null) {
            return;
        }
        JSONObject json = new JSONObject();
        JSONArray showJSONArray = new JSONArray();
        try {
            for (int i = 0; i < shownPictures.size(); i++) {
                JSONObject showJson = new JSONObject();
                String picName = shownPictures.get(i).get("id");
                // The get_type and method values come from the stored picture matching the map's
                // "id" entry.
                PictureLevel level = PictureManager.getInstance().findItem(picName);
                showJson.put("picture_name", picName);
                showJson.put("get_type", level.getOpenReason());
                showJson.put("picture_source", shownPictures.get(i).get("source"));
                showJson.put("method", level.getRecommendMethod());
                showJSONArray.put(showJson);
            }
            json.put("picture_show", showJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logWithGameStats("picture_show", json);
        SessionStats.clearShownPictures();

    }

    /**
     * Keeps a per-picture running count in preferences; the key is the prefix joined to the
     * picture name, so each picture counts separately. The same pattern is used by the three
     * counters below.
     */
    public static void incrementSlideUse(String pictureName) {
        int number = PrefUtils.getInt("SandBox_Autopolit", "slide_use_number" + pictureName, 0);
        PrefUtils.putInt("SandBox_Autopolit", "slide_use_number" + pictureName, ++number);
    }

    public static void incrementEraserUse(String pictureName) {
        int number = PrefUtils.getInt("SandBox_Autopolit", "eraser_use_number" + pictureName, 0);
        PrefUtils.putInt("SandBox_Autopolit", "eraser_use_number" + pictureName, ++number);
    }

    public static void incrementSlideAndClickGrid(String pictureName) {
        int number = PrefUtils.getInt("SandBox_Autopolit", "slide_and_click_grid_num" + pictureName, 0);
        PrefUtils.putInt("SandBox_Autopolit", "slide_and_click_grid_num" + pictureName, ++number);
    }

    public static void incrementWrongPaint(String pictureName) {
        int number = PrefUtils.getInt("SandBox_Autopolit", "wrong_paint_num" + pictureName, 0);
        PrefUtils.putInt("SandBox_Autopolit", "wrong_paint_num" + pictureName, ++number);
    }

    /**
     * The flag defaults to true and is set false after the first send, so the topic event goes out
     * once per install. logFirstMagnifierAppear and logImageSequenceLifetime follow the same
     * pattern.
     */
    public static void logFirstEraserUse() {
        if (PrefUtils.getBoolean("SandBox_Autopolit", "first_eraser_use_sequence_1", true)) {
            Analytics.getInstance().logTopicEvent("topic-6zb1ki89j", "first_eraser_use_sequence_1", Analytics.AnalyticsScope.LifeTime);
            PrefUtils.putBoolean("SandBox_Autopolit", "first_eraser_use_sequence_1", false);
        }
    }

    public static void logFirstMagnifierAppear() {
        if (PrefUtils.getBoolean("SandBox_Autopolit", "first_magnifier_appear_sequence_1", true)) {
            Analytics.getInstance().logTopicEvent("topic-6zb1ki89j", "first_magnifier_appear_sequence_1", Analytics.AnalyticsScope.LifeTime);
            PrefUtils.putBoolean("SandBox_Autopolit", "first_magnifier_appear_sequence_1", false);
        }
    }

    public static void logPaintingTime(double totalTime) {
        Analytics.logEventValue("painting_time", totalTime);
    }

    public static void logImageSequenceLifetime() {
        if (PrefUtils.getBoolean("SandBox_Autopolit", "image_sequence_1_lifetime", true)) {
            Analytics.logEvent("image_sequence_1_lifetime");
            PrefUtils.putBoolean("SandBox_Autopolit", "image_sequence_1_lifetime", false);
        }
    }

    /**
     * Each step has its own persisted flag, so a new user reports a given loss step once and
     * different steps independently.
     */
    public static void logNewUserLoss(String step) {
        boolean isNewUser = DisplayUtils.isNewUser();
        if (isNewUser && !PrefUtils.getBoolean("SandBox_Autopolit", "sandbox_loss_of_new_users" + step, false)) {
            Map<String, String> eventInfos = new HashMap<>();
            eventInfos.put("step", step);
            EventTracker.logEvent("sandbox_loss_of_new_users", eventInfos);
            PrefUtils.putBoolean("SandBox_Autopolit", "sandbox_loss_of_new_users" + step, true);
        }
    }

    public static void logLevel(int curLevel) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("total_level", "" + curLevel);
        logEvent("level", params);
    }

    public static void logSessionColdStart(int type) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("coldStart", "" + type);
        logEvent("Session", params);
    }

    public static void logParam(String event, String key, String value) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put(key, value);
        logEvent(event, params);
    }

    /**
     * Sends the int value as text under the shared CGNetwork event.
     */
    public static void logNetworkParam(String key, int value) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put(key, "" + value);
        logEvent("CGNetwork", params);
    }

    /**
     * Before any interstitial has been marked, the time is measured from app start under
     * fetch_time. After that it is measured from the last mark under will_time. The seconds are
     * bucketed, so 45 seconds falls in the range between 30 and 60. The mark is then set to now,
     * so the next call measures from this one.
     */
    public static void logInterstitialFetch() {
        long current = System.currentTimeMillis();
        long timeDiff;
        String key;
        if (AdPresenter.lastWillShowTime == 0) {
            key = "fetch_time";
            timeDiff = current - AdPresenter.appStartTime;
        } else {
            key = "will_time";
            timeDiff = current - AdPresenter.lastWillShowTime;
        }
        // Integer division truncates, so 1999 ms counts as 1 second.
        int second = (int) (timeDiff / 1000);
        int[] rangeArr = {0, 1, 3, 5, 10, 30, 60, 120, 300, 600};
        String interval = DisplayUtils.getRangeTextWithSeparator(second, rangeArr, "-");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put(key, interval);
        logEvent("CGInterstitial", params);
        AdPresenter.lastWillShowTime = System.currentTimeMillis();
    }

    /**
     * Wraps the map in a JSONObject and sends it through the same counter-appending path as the
     * other JSON reports.
     */
    public static void logWithParams(String event, Map<String, ?> extraData) {
        JSONObject json = new JSONObject(extraData);
        logWithGameStats(event, json);
    }

    /**
     * Adds the player level, total and today complete counts, total and today start counts, and
     * this login's start count to the given object, then sends it. The caller's object is changed
     * in place. A null object sends nothing, and a JSON error leaves whatever was already added.
     */
    public static void logWithGameStats(String event, JSONObject json) {
        if (json == null) {
            return;
        }

        int loginDay = LoginTimeUtil.getLoginDayCount();
        try {
            json.put("n_player_level", GameProgress.Instance.getPlayerLevel());
            json.put("n_total_complete", PaintPaths.getInstance().getTotalCompleteCount());
            json.put("n_today_complete", PaintPaths.getInstance().getTodayCompleteCount(loginDay));
            json.put("total_start", PaintPaths.getInstance().getTotalStartCount());
            json.put("total_start_this_login", SessionStats.getStartCountThisLogin());
            json.put("today_start", PaintPaths.getInstance().getTodayStartCount(loginDay));
        } catch (JSONException ignored) {
        }
        com.talsaria.analytics.EventLogger.logEventJson(event, json);
    }

    public static void logPlacementMatch(String wantedPlacement, String shownPlacement) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // Called on wantedPlacement, so that argument must not be null.
        boolean match = wantedPlacement.equals(shownPlacement);
        params.put("placement_matched", match ? "Yes" : "No");
        params.put("placement_want", wantedPlacement);
        params.put("placement_got", shownPlacement);

        logEvent("PixelAds", params);
    }

    /**
     * The conversion entry joins the two pages with a dash, as in "home-draw". When there is no
     * previous page, only the page entry is sent.
     */
    public static void logPageConversion(String nextPage, String previousPage) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", nextPage);
        if (!TextUtils.isEmpty(previousPage)) {
            params.put("conversion", previousPage + "-" + nextPage);
        }
        logEvent("Page_Conversion", params);
    }

    public static void logRecommendSource(boolean isConfig, String type) {
        // Sends isConfig as the text "true" or "false" under the Autopilot event.
        AppLogger.logParam("Autopilot", "recommend_remote_or_local", String.valueOf(isConfig));
    }

    public static void ignoreFlag(boolean shouldShow) {
    }

    public static void logEnterFetchFailed(long appStartTime, long lastInterstitialShowTime) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        long currentTime = System.currentTimeMillis();
        if (lastInterstitialShowTime > 0) {
            // Divides by 4000, so the value counts four-second units. For example, 10 seconds
            // gives 2, and anything past 15 units (over about 64 seconds) is sent as ">15".
            long durationTo = (currentTime - lastInterstitialShowTime) / (1000 * 4);
            params.put("time_to_last_intertitial", durationTo > 15 ? ">15" : "" + durationTo);
        } else {
            long durationTo = (currentTime - appStartTime) / (1000 * 4);
            params.put("time_to_app_start", durationTo > 15 ? ">15" : "" + durationTo);
        }
        logEvent("enter_fetch_failed", params);
    }

    /**
     * The stored entry count is only read here. A value of exactly 1 selects the "first_" form of
     * the event name.
     */
    public static void logUserEnterDrawing(PictureLevel level) {
        int userEnterDrawingCount = PrefUtils.getInt("user_enter_drawing_count", 0);
        boolean isFirstEnter = userEnterDrawingCount == 1;
        Analytics.getInstance().logTopicEvent("topic-74avot6zn", getUserEnterEventName(isFirstEnter, level), Analytics.AnalyticsScope.LifeTime);
    }

    /**
     * Builds the topic event name from an optional "first_" prefix plus one of four percentage
     * names. A range text outside the four cases leaves only the prefix, or an empty name.
     */
    private static String getUserEnterEventName(boolean isFirstEnter, PictureLevel level) {
        String percent = getCompletePercentRange(level);
        String status = "";
        if (isFirstEnter) {
            status += "first_";
        }

        switch (percent) {
            case "0":
                status += "picture_complete_percent_0";
                break;
            case "100":
                status += "picture_complete_percent_100";
                break;
            case "0~50":
                status += "picture_complete_percent_0_50";
                break;
            case "50~100":
                status += "picture_complete_percent_50_100";
                break;
        }

        return status;
    }

    //Analytics统一为： 0,0~50,50~100,100四段
    private static String getCompletePercentRange(PictureLevel level) {
        float percent = level.getPictureData().getPaintedCount() * 1.0F / level.getPictureData().getCellCount() * 100.0F;
        return DisplayUtils.getPercentRangeText(percent, new int[]{0, 50, 100});
    }

    /**
     * Writes each picture's name, method, base, type and obtained flag under keys indexed from 0,
     * so two pictures give picture_name_0 and picture_name_1. The finally block sends whatever
     * keys were written, even when an exception stops the loop.
     */
    public static void logCompleteRecommend(List<PictureLevel> pictures) {
        JSONObject obj = new JSONObject();
        try {
            for (int i = 0; i < pictures.size(); ++i) {
                obj.put("picture_name_" + i, pictures.get(i).getImagePath());
                obj.put("method_" + i, pictures.get(i).getRecommendMethod());
                obj.put("base_" + i, pictures.get(i).getRecommendFrom());
                obj.put("get_type_" + i, pictures.get(i).getOpenReason());
                obj.put("is_obtained_" + i,pictures.get(i).isObtained());
            }
        } catch (Exception ignored) {
        } finally {
            logWithGameStats("complete_rec", obj);
        }
    }

    public static void logTopicEvent(String param) {
        Analytics.getInstance().logTopicEvent("topic-74at9uelk", param, Analytics.AnalyticsScope.LifeTime);
    }


    /**
     * Goes through AppLogger rather than logEvent, so no splitting or empty check from this class
     * applies.
     */
    public static void logSettings(String key, String value) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put(key, value);
        AppLogger.logParams("Settings",params);
    }

    /**
     * Reuses the exception event name as a literal, with level_dialog as the key, so these reports
     * share the event with logException.
     */
    public static void logLevelDialog(String info) {

        Map<String, String> params = new HashMap<>();
        params.put("level_dialog",info);
        EventTracker.logEvent("App_Exception", params);
    }

    public static void logLevelFreeze(boolean isNull) {

        Map<String, String> params = new HashMap<>();
        params.put("level_freeze",String.valueOf(isNull));
        EventTracker.logEvent("App_Exception", params);
    }



    /**
     * Sends picture_click into each non-empty topic and skips null or empty ones.
     */
    public static void logPictureClickTopics(String... topics) {
        for (String topic: topics) {
            if (!TextUtils.isEmpty(topic)) {
                Analytics.getInstance().logTopicEvent(topic, "picture_click", Analytics.AnalyticsScope.LifeTime);
            }
        }
    }


    /**
     * The once-only key joins event, parameter and value, for example "new_user" + "step" + "3.8"
     * gives "new_userstep3.8". The flag is written after logEvent, in a separate preferences file
     * from the once-per-day times.
     */
    private static void logNewUserStepOnce(String event, String param, String value) {
        String key = event + param + value;
        if (!isStepLoggedOnce(key)) {
            LinkedHashMap<String, String> tutorialStep = new LinkedHashMap<>();
            tutorialStep.put(param, value);
            logEvent(event, tutorialStep);
            PrefUtils.putBoolean("flurry_log_param_only_once_file", key, true);
        }
    }

    /**
     * Users who are not new send nothing and set no flag, so a step skipped this way can never be
     * recorded later.
     */
    private static void logNewUserStep(String step) {
        if (DisplayUtils.isNewUser()) {
            logNewUserStepOnce("new_user", "step", step);
        }
    }


    private static boolean isStepLoggedOnce(String key) {
        return PrefUtils.getBoolean("flurry_log_param_only_once_file", key, false);
    }

    public static void logStep1() {
        logNewUserStep("1");
    }

    public static void logStep2() {
        logNewUserStep("2");
    }

    /**
     * While the guide is active, its 3.x sub-step is logged before the main step; steps 5 to 9
     * below follow the same pattern with 3.2 to 3.6.
     */
    public static void logStep4() {
        if (PaintPaths.getInstance().isGuideActive()) {
            logNewUserStep("3.1");
        }
        logNewUserStep("4");
    }

    public static void logStep5() {
        if (PaintPaths.getInstance().isGuideActive()) {
            logNewUserStep("3.2");
        }
        logNewUserStep("5");
    }

    public static void logStep6() {
        if (PaintPaths.getInstance().isGuideActive()) {
            logNewUserStep("3.3");
        }
        logNewUserStep("6");
    }

    public static void logStep7() {
        if (PaintPaths.getInstance().isGuideActive()) {
            logNewUserStep("3.4");
        }
        logNewUserStep("7");
    }

    public static void logStep8() {
        if (PaintPaths.getInstance().isGuideActive()) {
            logNewUserStep("3.5");
        }
        logNewUserStep("8");
    }

    public static void logStep9() {
        if (PaintPaths.getInstance().isGuideActive()) {
            logNewUserStep("3.6");
        }
        logNewUserStep("9");
    }

    /**
     * Step 13 is logged only when the bucket is not all used.
     */
    public static void logStep13IfFalse(boolean isPaintBucketAllUsed) {
        if (!isPaintBucketAllUsed) {
            logNewUserStep("13");
        }
    }

    public static void logStep14() {
        logNewUserStep("14");
    }

    public static void logStep201(){
        logNewUserStep("2.0.1");
    }

    public static void logStep202(){
        logNewUserStep("2.0.2");
    }

    /**
     * Impressions and clicks share the Home_Banner_config event and are told apart by their single
     * key.
     */
    public static void logBannerImpression(String type){
        LinkedHashMap<String, String> banner = new LinkedHashMap<>();
        banner.put("banner_impression",type);
        logEvent("Home_Banner_config", banner);
    }

    public static void logBannerClick(String action){
        LinkedHashMap<String, String> banner = new LinkedHashMap<>();
        banner.put("banner_click",action);
        logEvent("Home_Banner_config", banner);
    }
}
