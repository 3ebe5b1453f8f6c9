package com.norsalix.game.colorfy.stats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * In-memory counters of this app session: pictures started and clicked, and the pictures shown
 * in lists since the last report (each an {id, source} map).
 */
public class SessionStats {
    private static int startCount = 0;
    private static int clickCount = 0;
    private static final List<Map<String, String>> shownPictures = new ArrayList<>();

    public static void onPictureEnter() {
        startCount++;
    }

    public static void onPictureClick() {
        clickCount++;
    }

    public static int getStartCountThisLogin() {
        return startCount;
    }

    public static List<Map<String, String>> getShownPictures() {
        return shownPictures;
    }

    public static void clearShownPictures() {
        shownPictures.clear();
    }
}
