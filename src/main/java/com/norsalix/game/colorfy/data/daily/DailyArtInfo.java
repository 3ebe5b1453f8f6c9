package com.norsalix.game.colorfy.data.daily;

import com.norsalix.game.colorfy.data.PictureLevel;

import java.util.List;

/**
 * The daily pictures of one day. Two infos are equal when they stand for the same day.
 */
public class DailyArtInfo {
    private long day;
    private List<PictureLevel> pictures;

    public DailyArtInfo(long day, List<PictureLevel> pictures) {
        this.day = day;
        this.pictures = pictures;
    }

    public List<PictureLevel> getPictures() {
        return pictures;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DailyArtInfo && ((DailyArtInfo) obj).day == day;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(day).hashCode();
    }
}
