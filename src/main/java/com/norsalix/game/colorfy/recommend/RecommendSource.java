/*
 * Builds recommendation lists from combination JSON strings supplied by AbTestConfig, each an
 * array of {set, limit} objects. Sets are asked in array order through
 * RecommendConfig.getPicturesFor until the wanted count is reached. The public methods differ in
 * which combination they use and in what they log or save afterwards.
 */
package com.norsalix.game.colorfy.recommend;

import com.talsaria.analytics.Analytics;
import com.ihs.commons.log.Logger;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.level.config.PictureDao;
import com.norsalix.game.colorfy.levelup.LevelUpManager;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.config.TopicKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendSource {
    /**
     * A limit caps the running total, not the number taken from one set, and -1 means wanted.
     * Example: wanted 6 with [{A,-1}, {B,"4"}]: A is asked for 6 and returns 3, then B is asked
     * for 4 but adds only 1, stopping when the total reaches 4. Entries without set or limit are
     * skipped.
     */
    private static List<PictureLevel> parseSets(String combineConfig, int wanted) {
        try {
            JSONArray root = new JSONArray(combineConfig);
            LinkedHashSet<PictureLevel> result = new LinkedHashSet<>();

            for (int i = 0; i < root.length() && result.size() < wanted; i++) {
                JSONObject entry = root.getJSONObject(i);
                if (!entry.has("set") || !entry.has("limit")) {
                    continue;
                }

                String setName = entry.getString("set");
                // limit is read as a string and parsed. A non-integer value throws
                // NumberFormatException, which this method does not catch.
                int maxPerSet = Integer.parseInt(entry.getString("limit"));
                int limit = maxPerSet == -1 ? wanted : maxPerSet;
                if (result.size() >= limit) {
                    continue;
                }

                Logger.debug("Recommend", " find picture from " + setName + ", count " + limit);
                List<PictureLevel> found = RecommendConfig.getPicturesFor(setName, limit);
                if (found == null || found.size() <= 0) {
                    continue;
                }

                for (int j = 0; j < found.size(); j++) {
                    PictureLevel pic = found.get(j);
                    // Stores the set name on the picture as its recommend method.
                    pic.setRecommendMethod(setName);
                    // A picture already taken from an earlier set is not added again, but its
                    // recommend method is overwritten with this set name.
                    result.add(pic);
                    Logger.debug("Recommend", "get picture : " + pic.getImagePath());
                    if (result.size() >= wanted) {
                        break;
                    }
                    if (maxPerSet != -1 && result.size() >= maxPerSet) {
                        break;
                    }
                }
            }

            List<PictureLevel> ret = new ArrayList<>(result);
            // Reversed so the last picture added comes first. A JSON error anywhere discards the
            // pictures gathered so far and returns an empty list.
            Collections.reverse(ret);
            return ret;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static List<PictureLevel> getRecommendedPictures(int wanted) {
        return parseSets(AbTestConfig.getPictureCombination(), wanted);
    }

    public static List<PictureLevel> getStartPictures(int wanted, PictureLevel.OpenReason source) {
        List<PictureLevel> pictures = parseSets(AbTestConfig.getPaintingCombination(), wanted);
        // Logs how many pictures were returned, including zero, under the painting-combination
        // topic.
        Analytics.getInstance().logEvent(TopicKeys.paintingComboTopic, "picture_get", pictures.size(), Analytics.AnalyticsScope.LifeTime);
        return pictures;
    }

    public static List<PictureLevel> getLevelUpPictures(int picCount, int wanted) {
        List<PictureLevel> pictures = parseSets(AbTestConfig.getPenCombination(), wanted);
        if (pictures != null && pictures.size() > 0) {
            Analytics.getInstance().logEvent(TopicKeys.penComboTopic, "picture_get", pictures.size(), Analytics.AnalyticsScope.LifeTime);
        } else {
            // When the pen combination yields nothing, the DAO's level picture IDs for picCount
            // are used instead. Either list is then saved as level-up levels.
            pictures = PictureManager.getInstance().findItems(PictureDao.getInstance().getLevelPicIds(picCount));
        }
        LevelUpManager.getInstance().saveLevelsAndSync(pictures, picCount, PictureLevel.OpenReason.LEVEL_UP);
        return pictures;
    }
}
