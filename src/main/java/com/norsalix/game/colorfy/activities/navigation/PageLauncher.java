/*
 * Static helpers that start app screens with Intents built from the given Context, plus a
 * process-wide flag marking that a restart to home is under way. Picture screens receive the image
 * path under "PICTURE_ID" and a DrawSourceExtra under "show_draw_source". DrawSourceExtra is
 * Serializable so it can travel as an Intent extra, and it maps its SourceType to a fixed
 * analytics name. Opening an unfinished picture also bumps a counter stored per login day.
 */
package com.norsalix.game.colorfy.activities.navigation;

import android.content.Context;
import android.content.Intent;

import com.talsaria.analytics.LoginTimeUtil;
import com.norsalix.game.colorfy.activities.DrawingActivity;
import com.norsalix.game.colorfy.activities.MainActivity;
import com.norsalix.game.colorfy.activities.RecordActivity;
import com.norsalix.game.colorfy.activities.SplashActivity;
import com.norsalix.game.colorfy.activities.settings.SettingsActivity;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;

import java.io.Serializable;

public class PageLauncher {
    /**
     * Static and not persisted, so it is false again in a new process; restartToHome sets it and
     * other code reads and clears it.
     */
    private static boolean restartPending = false;

    /**
     * The image path is sent under PICTURE_ID, the same key and kind of value that
     * startPictureAndCount sends.
     */
    public static void startRecordById(Context context, String imagePath, DrawSourceExtra drawSourceExtra) {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("PICTURE_ID", imagePath);
        intent.putExtra("show_draw_source", drawSourceExtra);
        context.startActivity(intent);
    }

    public static void startPictureAndCount(Context context, PictureLevel picture, DrawSourceExtra drawSourceExtra) {
        Intent intent = new Intent(context, DrawingActivity.class);
        intent.putExtra("PICTURE_ID", picture.getImagePath());
        intent.putExtra("show_draw_source", drawSourceExtra);
        context.startActivity(intent);

        // Per-day counter of opened pictures
        String keyName = "key_user_today_enter_count_prefix_" + LoginTimeUtil.getLoginDayCount();
        int todayEnterCount = PrefUtils.getInt(keyName, 0);
        PrefUtils.putInt(keyName, todayEnterCount + 1);
    }

    public static void restartToHome(Context context) {
        // Set before startActivity so the flag is already true when MainActivity is created.
        restartPending = true;
        Intent mIntent = new Intent(context, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK finishes every activity in the task and leaves
        // MainActivity as its only one.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }

    public static boolean isRestartPending() {
        return restartPending;
    }

    public static void clearRestartPending() {
        restartPending = false;
    }

    public static void startExtraSourceActivity(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // Only this boolean extra is passed; no picture path or DrawSourceExtra goes with it.
        intent.putExtra("show_draw_source_extra", true);
        context.startActivity(intent);
    }

    public static void startSettings(Context context) {
        final Intent intent = new Intent(context, SettingsActivity.class);

        context.startActivity(intent);
    }

    public static class DrawSourceExtra implements Serializable {
        private SourceType sourceType;
        private String sourceName;

        public DrawSourceExtra(SourceType type, String sourceName) {
            this.sourceType = type;
            this.sourceName = sourceName;
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        /**
         * The name is chosen from sourceType, e.g. MY_ART_SOURCE gives "myArt"; every constant has
         * a case, so "" is never returned for a non-null type, while a null sourceType throws
         * NullPointerException at the switch.
         */
        public String getSourceName() {
            String result = "";
            switch (sourceType) {
                case LEVEL_DAILY_CHALLENGE:
                    result = "level_daily_challenge";
                    break;
                case LEVEL_MAIN:
                    result = "level_main";
                    break;
                case DAILY_CHANGE:
                    result = "daily_change";
                    break;
                case REFRESH_MAIN:
                    result = "refresh_main";
                    break;
                case MY_ART_SOURCE:
                    result = "myArt";
                    break;
                case EMPTY:
                    result = "empty";
                    break;
                case COMPLETE_RECOMMEND:
                    result = "complete_recommend";
                    break;
            }
            return result;
        }

        public enum SourceType {
            EMPTY, MY_ART_SOURCE, REFRESH_MAIN, DAILY_CHANGE, LEVEL_DAILY_CHALLENGE, LEVEL_MAIN, COMPLETE_RECOMMEND
        }
    }
}
