package com.norsalix.game.colorfy.data;

import android.content.Context;

import com.norsalix.game.colorfy.art.model.Picture;
import com.norsalix.game.colorfy.art.source.ArtProvider;

/**
 * One picture as the screens see it: its files, paint status, reward and how it was obtained.
 * Picture is the implementation.
 */
public interface PictureLevel {

    boolean isFinished();

    boolean isUnlocked();

    boolean isDailyChallenge();

    void setDailyChallenge(boolean dailyChallenge);

    Picture.PaintStatus getStatus();

    void setStatus(Picture.PaintStatus status);

    void markUserPainted();

    void addStatusListener(StatusListener listener, Context context);

    void removeStatusListener(StatusListener listener, Context context);

    boolean isTodayUpdated();

    boolean hasRedDot();

    void setRedDot(boolean redDot);

    int getExp();

    void setLevel(int level);

    int getLevel();

    void setLastUpdateTime(long lastShownTime);

    long getLastUpdateTime();

    void setDailyRedDot(boolean dailyRedDot);

    boolean hasDailyRedDot();

    boolean isTodayUpdateItem();

    void setTodayUpdateItem(boolean todayUpdate);

    void setOpenReason(OpenReason reason);

    OpenReason getOpenReason();

    boolean isObtained();

    long getObtainTime();

    int getDifficulty();

    String getRecommendMethod();

    void setRecommendMethod(String method);

    String getRecommendFrom();

    void setRecommendFrom(String fromId);

    String getImagePath();

    boolean isFree();

    void addToMyArt();

    boolean isAnimated();

    long getStartTime();

    ArtProvider getPictureData();

    String getPicturePath();

    String getGifPath();

    String getProgressPath();

    interface StatusListener {
        void onStatusChanged(PictureStatus status);
    }

    /**
     * What changed in a picture; each change is saved and then sent to the status listeners.
     */
    enum PictureStatus {
        NOT_START,
        START,
        PAINTING,
        Finished,
        MY_ART,
        RED_DOT,
        DAILY_RED_DOT,
        TODAY_UPDATE_ITEM,
        OBTAIN,
        USER_PAINT_PICTURE
    }

    /**
     * How a picture was obtained. The code is stored in PCG_PICTURE_META.RECOMMEND_TYPE and sent
     * as get_type; an empty or unknown code reads as DEFAULT.
     */
    enum OpenReason {
        DEFAULT("default"),
        CONFIG("config"),
        LOGIN("login"),
        LEVEL_UP("level_up"),
        COMPLETE("complete");

        private final String code;

        OpenReason(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public static OpenReason fromCode(String code) {
            for (OpenReason reason : values()) {
                if (reason.code.equals(code)) {
                    return reason;
                }
            }
            return DEFAULT;
        }

        @Override
        public String toString() {
            return code;
        }
    }
}
