/*
 * Reads the game's level CSV files and answers lookups by level: which picture ids unlock at a
 * level or up to the player's current level, the daily challenge id list, whether an id appears in
 * the unlock CSV, and per-level numbers and unlock text. The unlock-CSV lookups reread the file on
 * every call. The per-level values come from two static maps that are filled on first use and kept
 * for the life of the process. An unreadable file yields an empty list, null, false or a fixed
 * default rather than an exception.
 */
package com.norsalix.game.colorfy.data.level.config;

import android.text.TextUtils;

import com.talsaria.analytics.AppLogger;
import com.norsalix.game.colorfy.art.model.PicturePaths;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.progress.GameProgress;
import com.norsalix.game.colorfy.framework.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LevelConfig {

    /**
     * Level-common CSV rows keyed by their level column; null until the first successful load and
     * never cleared after that.
     */
    private static Map<Integer, Map<String, String>> levelConfigCache;
    /**
     * Rows of the level CSV keyed by level, filled the same way and read only by
     * getUnlockSysContent.
     */
    private static Map<Integer, Map<String, String>> unlockConfigCache;

    public static List<String> getLevelPicIds(int level) {
        List<String> list = new ArrayList<>();
        try {
            List<Map<String, String>> csvList = FileUtils.readCsv(PicturePaths.getLevelUpUnlockCsvPath());
            for (Map<String, String> map : csvList) {
                // A row whose level is missing or not numeric throws here. The catch below then
                // returns the ids collected so far, in file order, because the reverse is skipped.
                int lv = Integer.parseInt(map.get("level"));
                if (level == lv) {
                    list.add(map.get("id"));
                }
            }
            // Ids come back in reverse file order: rows a, b, c at level 2 give [c, b, a].
            Collections.reverse(list);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.log("getLevelPicIds error : level = " + level + " ; message = " + e.getMessage());
        }
        return list;
    }

    public static Map<Integer, List<String>> getUnlockedLevelPicIds() {
        // The player's level is read once, so all rows at or below it are grouped in a single
        // pass.
        int myLevel = GameProgress.Instance.getCurrentLevel();
        // The linked map keeps levels in the order each first appears in the CSV; they are not
        // sorted.
        Map<Integer, List<String>> map = new LinkedHashMap<>();
        try {
            // An IOException from this read is swallowed and the empty map is returned, but a bad
            // level value still throws out of the method.
            List<Map<String, String>> csvList = FileUtils.readCsv(PicturePaths.getLevelUpUnlockCsvPath());
            for (Map<String, String> unlockMap : csvList) {
                int lv = Integer.parseInt(unlockMap.get("level"));
                if (lv <= myLevel) {
                    String id = unlockMap.get("id");
                    if (map.get(lv) == null) {
                        List<String> list = new ArrayList<>();
                        list.add(id);
                        map.put(lv, list);
                    } else {
                        map.get(lv).add(id);
                    }
                }
            }

            // Each level's list is reversed as in getLevelPicIds: rows (1,a), (1,b), (2,c), (3,d)
            // at current level 2 give {1=[b, a], 2=[c]}.
            for (Map.Entry<Integer, List<String>> entry : map.entrySet()) {
                List<String> list = entry.getValue();
                Collections.reverse(list);
            }
        } catch (IOException ignored) {
        }
        return map;
    }

    public static List<String> getDailyChallengeIds() {
        try {
            List<Map<String, String>> list = FileUtils.readCsv(PicturePaths.getConfigDir() + "daily_challenge.csv");
            List<String> dailyList = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                Map<String, String> map = list.get(i);
                String key = map.get("id");
                // Blank or missing ids are skipped, so the result can be shorter than the CSV.
                if (!TextUtils.isEmpty(key)) {
                    dailyList.add(key);
                }
            }
            // A short list is only logged together with the raw rows; it is still returned.
            if (dailyList.size() < 7) {
                String message = "daily_data_size" + dailyList.size() + "_config_" + list;
                EventLogger.logException(message);
            }
            return dailyList;
        } catch (IOException e) {
            String message = "daily_data_exception_" + e.getMessage();
            EventLogger.logException(message);
            // Callers get null, not an empty list, when the file cannot be read.
            return null;
        }
    }

    public static boolean containsPicId(String picId) {
        boolean containsPicId = false;
        try {
            try {
                List<Map<String, String>> unlockMapList = FileUtils.readCsv(PicturePaths.getLevelUpUnlockCsvPath());
                for (Map<String, String> unlockMap : unlockMapList) {
                    String id = unlockMap.get("id");
                    // Stops at the first matching row; a row with no id column throws
                    // NullPointerException here.
                    if (id.equals(picId)) {
                        containsPicId = true;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            // returning here discards any other failure, which then counts as not found
            return containsPicId;
        }
    }

    public static int getExpToLevelUp(int level) {
        // A missing file and a missing level both fall back to 400; an empty or non-numeric
        // exp_to_levelup throws NumberFormatException.
        Map<Integer, Map<String, String>> configs = loadLevelConfigs();
        if (configs == null) {
            return 400;
        }
        Map<String, String> levelConfig = configs.get(Integer.valueOf(level));
        if (levelConfig == null) {
            return 400;
        }
        return Integer.parseInt(levelConfig.get("exp_to_levelup"));
    }

    public static int getPicNumber(int level) {
        // Same lookup as getExpToLevelUp, with a fallback of 4.
        Map<Integer, Map<String, String>> configs = loadLevelConfigs();
        if (configs == null) {
            return 4;
        }
        Map<String, String> levelConfig = configs.get(Integer.valueOf(level));
        if (levelConfig == null) {
            return 4;
        }
        return Integer.parseInt(levelConfig.get("pic_number"));
    }

    public static int getPicCompleteExp(int level) {
        // Same lookup as getExpToLevelUp, with a fallback of 100.
        Map<Integer, Map<String, String>> configs = loadLevelConfigs();
        if (configs == null) {
            return 100;
        }
        Map<String, String> levelConfig = configs.get(Integer.valueOf(level));
        if (levelConfig == null) {
            return 100;
        }
        return Integer.parseInt(levelConfig.get("pic_compl_exp"));
    }

    public static String getUnlockSysContent(int level) {
        // Uses the separate level-CSV cache; null covers both an unreadable file and a level with
        // no row.
        Map<Integer, Map<String, String>> configs = loadUnlockConfigs();
        if (configs == null) {
            return null;
        }
        Map<String, String> levelConfig = configs.get(Integer.valueOf(level));
        if (levelConfig == null) {
            return null;
        }
        return levelConfig.get("unlock_sys_content");
    }

    /**
     * Loaded once. Later calls return the cached map without reading the file again; a read that
     * failed leaves nothing cached.
     */
    private static Map<Integer, Map<String, String>> loadLevelConfigs() {
        if (levelConfigCache != null) {
            return levelConfigCache;
        }
        try {
            Map<Integer, Map<String, String>> configs = new HashMap<>();
            List<Map<String, String>> mapList = FileUtils.readCsv(PicturePaths.getLevelCommonCsvPath());
            for (Map<String, String> map : mapList) {
                // When two rows share a level, the later one replaces the earlier.
                int level = Integer.parseInt(map.get("level"));
                configs.put(Integer.valueOf(level), map);
            }
            levelConfigCache = configs;
            return levelConfigCache;
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Same fill-once caching as loadLevelConfigs, applied to the level CSV instead of the
     * level-common one.
     */
    private static Map<Integer, Map<String, String>> loadUnlockConfigs() {
        if (unlockConfigCache != null) {
            return unlockConfigCache;
        }
        try {
            Map<Integer, Map<String, String>> configs = new HashMap<>();
            List<Map<String, String>> mapList = FileUtils.readCsv(PicturePaths.getLevelCsvPath());
            for (Map<String, String> map : mapList) {
                int level = Integer.parseInt(map.get("level"));
                configs.put(Integer.valueOf(level), map);
            }
            unlockConfigCache = configs;
            return unlockConfigCache;
        } catch (IOException ignored) {
            return null;
        }
    }
}
