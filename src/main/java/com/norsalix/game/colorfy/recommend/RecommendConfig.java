/*
 * Turns a named recommendation set into pictures, using a JSON config read once from the
 * set-config file. Each top-level key names a set whose entry holds a "function", an "input" file
 * name and a "parameter" object. getPicturesFor switches on the function and calls one of four
 * pickers, which draw from RecommendProvider, the picture DAO or CSV files. "read_list" keeps its
 * position between calls through CursorIndex, keyed by the input name. A missing set, key or parse
 * error gives null rather than an exception.
 */
package com.norsalix.game.colorfy.recommend;

import android.text.TextUtils;

import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.level.config.PictureDao;
import com.norsalix.game.colorfy.art.model.PicturePaths;
import com.norsalix.game.colorfy.framework.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendConfig {
    /**
     * Null means not loaded yet or the load failed. A failed load leaves it null, so the next
     * getConfig call reads the file again.
     */
    private static volatile JSONObject cachedConfig;

    /**
     * Double-checked locking: the volatile read skips the lock once a config is cached, and the
     * second check under the lock stops two threads from both loading.
     */
    public static JSONObject getConfig() {
        if (cachedConfig != null) {
            return cachedConfig;
        }
        synchronized (RecommendConfig.class) {
            if (cachedConfig == null) {
                cachedConfig = loadConfig();
            }
        }
        return cachedConfig;
    }

    private static JSONObject loadConfig() {
        String jsonContent = FileUtils.readFile(PicturePaths.getSetConfigPath());
        if (jsonContent == null || jsonContent.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(jsonContent);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null for an empty set name, a missing config, an absent key, or a key whose value is
     * not a JSON object.
     */
    private static JSONObject getEntry(String set) {
        if (TextUtils.isEmpty(set)) {
            return null;
        }
        try {
            JSONObject config = getConfig();
            if (config == null) {
                return null;
            }
            if (config.has(set)) {
                return config.getJSONObject(set);
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    public static List<PictureLevel> getPicturesFor(String set, int amount) {
        JSONObject entry = getEntry(set);
        if (entry == null) {
            return null;
        }
        try {
            // getString throws on a missing key, and the catch below turns that into null.
            String function = entry.getString("function");
            if (function == null) {
                return null;
            }
            // The input name goes to each picker as cursorKey: a CSV file name under the config
            // dir, and also the CursorIndex key for read_list.
            String sourceFile = entry.getString("input");
            JSONObject params = entry.getJSONObject("parameter");
            if (params == null) {
                return null;
            }
            switch (function) {
                case "hot":
                    return pickNeighbors(params, amount, sourceFile);
                case "read_list":
                    return readListPictures(params, amount, sourceFile);
                case "item_to_item":
                    return pickHistory(params, amount, sourceFile);
                case "random":
                    // Only random gets the set name, because its pictures are queried from an SQL
                    // table named after the set key.
                    return pickByLine(params, amount, sourceFile, set);
                default:
                    return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * hot
     */
    private static List<PictureLevel> pickNeighbors(JSONObject config, int amount, String cursorKey) {
        // The first picture returned for getFinishedPicIds(1) becomes the centre for
        // difficulty-neighbour picks. With no finished picture the result is null.
        List<PictureLevel> finished = PictureManager.getInstance().findItems(PictureDao.getInstance().getFinishedPicIds(1));
        if (finished == null || finished.size() == 0) {
            return null;
        }
        return RecommendProvider.getInstance().getNeighborPictures(amount, finished.get(0));
    }

    /**
     * read_list
     */
    private static List<PictureLevel> readListPictures(JSONObject config, int amount, String cursorKey) {
        // Reads from the stored cursor, skips IDs with no picture or already obtained, and stops
        // after amount matches. The cursor is saved one past the last row read, so the next call
        // continues from there. Example: cursor 4, amount 2, row 4 obtained, rows 5 and 6 usable:
        // returns 5 and 6 and stores 7. At the end of the list it returns an empty list.
        try {
            List<Map<String, String>> idList = null;
            // With create set to "random", the shuffled copy that RecommendSetUpdater writes under
            // the recommend dir is read first. An IOException there goes to the outer catch and
            // returns null without trying the config-dir file.
            if (config.has("create")) {
                String createStrategy = null;
                try {
                    createStrategy = config.getString("create");
                } catch (JSONException e) {
                }
                if (createStrategy != null && createStrategy.equals("random")) {
                    String recommendPath = RecommendSetUpdater.getRecommendDir() + cursorKey;
                    idList = FileUtils.readCsv(recommendPath);
                }
            }
            // This reads the config-dir original when create is absent or not "random", or when
            // the shuffled read gave no list.
            if (idList == null) {
                idList = FileUtils.readCsv(PicturePaths.getConfigDir() + cursorKey);
            }
            int cursor = CursorIndex.INSTANCE.getIndex(cursorKey);
            List<PictureLevel> matched = new ArrayList<>(amount);

            while (cursor < idList.size()) {
                String id = idList.get(cursor).get("id");
                PictureLevel pic = PictureManager.getInstance().findItem(id);
                cursor++;
                if (pic == null || pic.isObtained()) {
                    continue;
                }
                matched.add(pic);
                if (matched.size() >= amount) {
                    break;
                }
            }
            CursorIndex.INSTANCE.setIndex(cursorKey, cursor);
            return matched;

        } catch (IOException e) {
            return null;
        }
    }

	/**
	 * item_to_item
	 */
    private static List<PictureLevel> pickHistory(JSONObject config, int amount, String cursorKey) {
        try {
            // history_to is how many finished pictures to load and history_from is how many to
            // skip at the front. Example: to 5, from 2, five finished: entries 2 to 4 (three
            // pictures) are used. With only two finished, 2 > 1 and the result is null.
            int historyCount = config.getInt("history_to");
            if (historyCount <= 0) {
                return null;
            }

            int skipCount = config.getInt("history_from");
            if (skipCount > historyCount) {
                return null;
            }

            List<PictureLevel> finished = PictureManager.getInstance().findItems(PictureDao.getInstance().getFinishedPicIds(historyCount));
            if (finished == null || finished.size() == 0) {
                return null;
            }
            if (skipCount > finished.size() - 1) {
                return null;
            }

            // subList is a view of finished, not a copy.
            List<PictureLevel> history = finished.subList(skipCount, finished.size());

            // The input file under the config dir holds the item-to-item mapping rows.
            String mappingCsv = PicturePaths.getConfigDir() + cursorKey;
            return RecommendProvider.getInstance().findRelatedPictures(history, amount, RecommendProvider.SourceType.NOT_OBTAIN, mappingCsv);
        } catch (JSONException e) {
            return null;
        }
    }

	/**
	 * random: "line" holds the PIC_VALUE thresholds, tried in order
	 * **/
    private static List<PictureLevel> pickByLine(JSONObject config, int amount, String cursorKey, String recommendSet) {
        try {
            JSONArray arrayLine = config.getJSONArray("line");

            // A missing "line" array or a non-numeric element throws JSONException, which gives
            // null.
            List<Double> lineArray = new ArrayList<>(arrayLine.length());
            for (int i = 0; i < arrayLine.length(); i++) {
                lineArray.add(arrayLine.getDouble(i));
            }

			//Randomly choose pictures of the set according to configuration

            return RecommendProvider.getInstance().pickWeightedPictures(amount, RecommendProvider.SourceType.NOT_OBTAIN, recommendSet, lineArray);
        } catch (JSONException e) {
            return null;
        }
    }
}
