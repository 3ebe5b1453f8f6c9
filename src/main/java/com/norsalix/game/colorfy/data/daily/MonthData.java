package com.norsalix.game.colorfy.data.daily;

import java.util.List;

/**
 * One month of the daily page: its title and its days, newest first.
 */
public class MonthData {
    private String title;
    private List<DailyArtInfo> dailyArts;

    public MonthData(String title, List<DailyArtInfo> dailyArts) {
        this.title = title;
        this.dailyArts = dailyArts;
    }

    public String getTitle() {
        return title;
    }

    public List<DailyArtInfo> getDailyArts() {
        return dailyArts;
    }
}
