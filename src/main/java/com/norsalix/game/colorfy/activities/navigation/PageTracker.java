/*
 * Tracks the current screen in a static field and logs analytics when it changes. setCurrentPage
 * does nothing for a repeat of the current page. Otherwise it tells DailyArtManager when the daily
 * page is left and stores the new page. Unless that page is UN_KNOW, it then logs home,
 * page-count, screen and page_show events as fits the page.
 */
package com.norsalix.game.colorfy.activities.navigation;

import android.text.TextUtils;

import com.talsaria.analytics.Analytics;
import com.ihs.app.analytics.EventTracker;
import com.norsalix.game.colorfy.data.daily.DailyArtManager;
import com.norsalix.game.colorfy.framework.config.TopicKeys;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class PageTracker {
    private static PageType currentPage = PageType.UN_KNOW;

    public static PageType getCurrentPage() {
        return currentPage;
    }

    public static void setCurrentPage(PageType page) {
        if (currentPage != page) {
            // Leaving the daily page, unless the session is ending
            if (currentPage == PageType.DAILY && page != PageType.SESSION_END) {
                DailyArtManager.getInstance().onDailyPageExit();
            }

            currentPage = page;
            // Switching to UN_KNOW records the change but logs nothing.
            if (page == PageType.UN_KNOW) {
                return;
            }

            if (page == PageType.LEVEL || page == PageType.DAILY) {
                Analytics.logEvent(TopicKeys.enterHomepageEvent);
            }

            // Only LEVEL, DAILY and MY_ART set a key, so only they log enter_page_num; e.g. MY_ART
            // logs source "myart".
            String key = "";
            Map<String, String> values = new HashMap<String, String>();
            if (page == PageType.LEVEL) {
                key = "home_page_level";
            } else if (page == PageType.DAILY) {
                key = "home_page_daily";
            } else if (page == PageType.MY_ART) {
                key = "myart";
            }

            if (!TextUtils.isEmpty(key)) {
                values.put("source", key);
                EventTracker.logEvent("enter_page_num", values);
            }

            if (page == PageType.LEVEL || page == PageType.DRAWING || page == PageType.DAILY ||
                    page == PageType.MY_ART || page == PageType.SHARE || page == PageType.SPLASH) {
                EventLogger.logScreen(page.name());
            }


            Map<String, String> pageType = new HashMap<>();
            // currentPage now equals page, and an enum's toString is its constant name, e.g.
            // "LEVEL".
            pageType.put("ui", currentPage.toString());
            com.norsalix.game.colorfy.framework.analytics.EventLogger.logWithParams("page_show", pageType);
        }
    }

    public enum PageType {
        UN_KNOW, SPLASH, OLD_HOME, LEVEL, DAILY, CATEGORY_ALL_PIC, MY_ART, DRAWING, COMPLETE, SHARE, SESSION_END
    }
}
