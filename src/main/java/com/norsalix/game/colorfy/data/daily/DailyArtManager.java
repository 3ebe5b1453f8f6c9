package com.norsalix.game.colorfy.data.daily;

import com.ihs.commons.notification.NotificationCenter;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;
import com.talsaria.analytics.LoginTimeUtil;
import com.talsaria.localization.Localization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The daily challenge. The pictures of daily_challenge.csv are laid one a day back from today,
 * turning by one picture each day, so today's card comes first and every earlier day sits in its
 * month. Today's card shows a red dot, and the daily tab one, until the daily page is entered
 * that day.
 */
public class DailyArtManager {
    private static final String KEY_PAGE_ENTERED_DAY = "daily_page_entered_day";
    private static DailyArtManager instance;

    private List<MonthData> months;
    private DailyArtInfo todayArt;
    private int loadedDay;

    public static DailyArtManager getInstance() {
        if (instance == null) {
            synchronized (DailyArtManager.class) {
                if (instance == null) {
                    instance = new DailyArtManager();
                }
            }
        }
        return instance;
    }

    private DailyArtManager() {
        load();
    }

    /**
     * Null when there are no daily pictures.
     */
    public List<MonthData> getMonths() {
        return months;
    }

    public DailyArtInfo getTodayArt() {
        return todayArt;
    }

    public boolean hasRedDot() {
        return todayArt != null && !isPageEnteredToday();
    }

    public boolean isInFirstSevenDays() {
        return LoginTimeUtil.getLoginDayCount() < 7;
    }

    /**
     * Lays the days again when the day changed since the last load, and takes the tab's red dot
     * away.
     */
    public void onPageEntered() {
        if (loadedDay != getToday()) {
            load();
        }
        if (!isPageEnteredToday()) {
            PrefUtils.putInt(KEY_PAGE_ENTERED_DAY, getToday());
            NotificationCenter.postNotification("daily_tab_red_dot_changed");
        }
    }

    /**
     * Takes the red dot off today's card once the page is left.
     */
    public void onDailyPageExit() {
        if (todayArt == null) {
            return;
        }
        boolean changed = false;
        for (PictureLevel picture : todayArt.getPictures()) {
            if (picture.hasDailyRedDot()) {
                picture.setDailyRedDot(false);
                changed = true;
            }
        }
        if (changed) {
            NotificationCenter.postNotification("daily_challenge_data_changed");
        }
    }

    private void load() {
        loadedDay = getToday();
        List<PictureLevel> pictures = PictureManager.getInstance().getDailyChallenges();
        if (pictures == null || pictures.size() == 0) {
            months = null;
            todayArt = null;
        } else {
            boolean redDot = !isPageEnteredToday();
            List<MonthData> newMonths = new ArrayList<>();
            List<DailyArtInfo> monthArts = null;
            String monthTitle = null;
            DailyArtInfo newToday = null;

            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            int count = pictures.size();
            for (int i = 0; i < count; i++) {
                PictureLevel picture = pictures.get(((loadedDay - i) % count + count) % count);
                boolean isToday = i == 0;
                picture.setDailyChallenge(true);
                picture.setLastUpdateTime(day.getTimeInMillis());
                // Each setter saves the picture, so only changes are set.
                if (picture.isTodayUpdateItem() != isToday) {
                    picture.setTodayUpdateItem(isToday);
                }
                if (picture.hasDailyRedDot() != (isToday && redDot)) {
                    picture.setDailyRedDot(isToday && redDot);
                }

                DailyArtInfo info = new DailyArtInfo(day.getTimeInMillis(), Collections.singletonList(picture));
                if (isToday) {
                    newToday = info;
                }
                String title = formatMonth(day);
                if (!title.equals(monthTitle)) {
                    monthTitle = title;
                    monthArts = new ArrayList<>();
                    newMonths.add(new MonthData(title, monthArts));
                }
                monthArts.add(info);
                day.add(Calendar.DAY_OF_MONTH, -1);
            }
            months = newMonths;
            todayArt = newToday;
        }
        NotificationCenter.postNotification("daily_challenge_data_changed");
        NotificationCenter.postNotification("daily_tab_red_dot_changed");
    }

    private String formatMonth(Calendar day) {
        SimpleDateFormat format;
        if (Localization.getInstance().isChinese()) {
            format = new SimpleDateFormat("yyyy 年 M 月", Locale.CHINA);
        } else {
            format = new SimpleDateFormat("MMMM yyyy", Localization.getInstance().getLocale());
        }
        return format.format(day.getTime());
    }

    private boolean isPageEnteredToday() {
        return PrefUtils.getInt(KEY_PAGE_ENTERED_DAY, -1) == getToday();
    }

    /**
     * Days since the epoch in the device time zone.
     */
    private static int getToday() {
        Calendar calendar = Calendar.getInstance();
        long local = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return (int) (local / (24 * 60 * 60 * 1000L));
    }
}
