package com.norsalix.game.colorfy.stats;

import com.norsalix.game.colorfy.activities.navigation.PageLauncher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory statistics of the current drawing (time, pen changes, props and reward ads) and of
 * the last picture opened. The counters go out with the picture's complete or abandon event and
 * are then reset.
 */
public class GameStats {
    private static long drawingDuration = 0;
    private static long lastDrawingTime = 0;
    private static int penChangeCount = 0;
    private static String lastPictureName = null;
    private static String lastPictureSource = null;
    private static int lastPictureLevel = 0;
    private static final Map<String, Object> extraStats = new LinkedHashMap<>();

    /**
     * A new drawing screen starts its foreground time from zero and notes the seconds since the
     * last drawing ended.
     */
    public static void onDrawingCreated() {
        drawingDuration = 0;
        if (lastDrawingTime > 0) {
            extraStats.put("interval_since_last_drawing", (System.currentTimeMillis() - lastDrawingTime) / 1000);
        }
    }

    public static void setLastDrawingTime(long time) {
        lastDrawingTime = time;
    }

    public static void recordPicture(int width, int height) {
        extraStats.put("picture_size", width + "x" + height);
    }

    /**
     * Resume adds minus now and pause adds plus now, so the sum is the foreground time.
     */
    public static void addDrawingDuration(long delta) {
        drawingDuration += delta;
    }

    /**
     * While the screen is in the foreground the sum still holds minus the resume time, so the
     * running visit is counted up to now.
     */
    public static long getPaintingDuration() {
        return drawingDuration < 0 ? drawingDuration + System.currentTimeMillis() : drawingDuration;
    }

    public static void onPenDoubleTap() {
        increment("pen_double_tap");
    }

    public static void onBrushSelected() {
        penChangeCount++;
    }

    public static int getPenChangeCount() {
        return penChangeCount;
    }

    public static JSONObject getExtraStats() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : extraStats.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Clears the per-picture counters; the foreground time is restarted by onDrawingCreated.
     */
    public static void reset() {
        penChangeCount = 0;
        extraStats.clear();
    }

    public static String getLastPictureName() {
        return lastPictureName;
    }

    public static void setLastPictureName(String name) {
        lastPictureName = name;
    }

    public static String getLastPictureSource() {
        return lastPictureSource;
    }

    public static void setLastPictureSource(PageLauncher.DrawSourceExtra source) {
        lastPictureSource = source.getSourceName();
    }

    public static int getLastPictureLevel() {
        return lastPictureLevel;
    }

    public static void setLastPictureLevel(int level) {
        lastPictureLevel = level;
    }

    public static void logBombsAdded(int count) {
        add("bomb_added", count);
    }

    public static void logBombUsed() {
        increment("bomb_used");
    }

    public static void logHintsAdded(int count) {
        add("hint_added", count);
    }

    public static void logBombAdClick() {
        increment("bomb_ad_click");
    }

    public static void logHintAdClick() {
        increment("hint_ad_click");
    }

    public static void logAdBombShown(int count) {
        add("ad_bomb_shown", count);
    }

    public static void logFreeBombShown(int count) {
        add("free_bomb_shown", count);
    }

    public static void logAdHintShown(int count) {
        add("ad_hint_shown", count);
    }

    public static void logFreeHintShown(int count) {
        add("free_hint_shown", count);
    }

    public static void logAdBombGranted(int count) {
        add("ad_bomb_granted", count);
    }

    public static void logFreeBombGranted(int count) {
        add("free_bomb_granted", count);
    }

    public static void logAdHintGranted(int count) {
        add("ad_hint_granted", count);
    }

    public static void logFreeHintGranted(int count) {
        add("free_hint_granted", count);
    }

    public static void logRewarded() {
        increment("reward_rewarded");
    }

    public static void logRewardWillShow() {
        increment("reward_will_show");
    }

    public static void logRewardDidShow() {
        increment("reward_did_show");
    }

    private static void increment(String key) {
        add(key, 1);
    }

    private static synchronized void add(String key, int count) {
        Object value = extraStats.get(key);
        extraStats.put(key, (value instanceof Integer ? (Integer) value : 0) + count);
    }
}
