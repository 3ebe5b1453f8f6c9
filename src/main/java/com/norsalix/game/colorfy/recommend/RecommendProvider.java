/*
 * Singleton that picks pictures to recommend from related-item CSV mappings, from random or ranked
 * SQL queries on the resource and meta tables, or by difficulty. The flag is false until enable()
 * is called. While it is false, findRelatedPictures and getNeighborPictures return null, and
 * pickWeightedPictures gets null from every query and returns an empty list. Mapping CSVs are
 * parsed on demand and cached for the three most recently loaded paths. Query results are IDs
 * resolved through PictureManager, and IDs it cannot resolve are dropped.
 */
package com.norsalix.game.colorfy.recommend;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talsaria.analytics.AppLogger;
import com.ihs.commons.log.Logger;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.level.config.PixelDbHelper;
import com.norsalix.game.colorfy.art.model.Picture;
import com.norsalix.game.colorfy.framework.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RecommendProvider {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile RecommendProvider instance = null;

    /**
     * Read and written only through the synchronized accessors, so changes made on one thread are
     * seen by the others.
     */
    private boolean enabled;
    /**
     * Insertion-ordered, so its first entry is the earliest loaded path. getMapping removes that
     * entry when a fourth path is added, which makes this first-in first-out, not
     * least-recently-used.
     */
    private LinkedHashMap<String, Map<String, List<String>>> mappingCache = new LinkedHashMap();

    public static RecommendProvider getInstance() {
        if (instance == null) {
            synchronized (RecommendProvider.class) {
                if (instance == null) {
                    instance = new RecommendProvider();
                }
            }
        }

        return instance;
    }

    private RecommendProvider() {
    }

    public synchronized boolean isEnabled() {
        return this.enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void enable() {
        this.setEnabled(true);
    }

	/**
	 * Each CSV row "key,v1,v2,..." becomes key -> [v1, v2, ...]. For example "a,b,c" gives a ->
	 * [b, c]. Rows with fewer than two fields are skipped, and a repeated key keeps its last row.
	 * A read failure gives an empty map, which getMapping caches, so that path is not read again
	 * until it is evicted.
	 */
	private Map<String, List<String>> loadMapping(String csvFilePath) {
		List<String[]> mappingRaw = null;
        try {
            mappingRaw = FileUtils.readCsvRows(csvFilePath);
        } catch (IOException e) {
            Logger.debug("RecommendProvider", e.getMessage());
            mappingRaw = null;
        }

        Map<String, List<String>> mapping = new HashMap();
        if (mappingRaw == null) {
            return mapping;
        }

        for (int i = 0; i < mappingRaw.size(); ++i) {
            String[] item = mappingRaw.get(i);
            if (item.length < 2) {
                continue;
            }
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size and
            // remove(0) on it would throw.
            List<String> rhs = new ArrayList(Arrays.asList(item));
            rhs.remove(0);
            String key = item[0];
            mapping.put(key, rhs);
        }

        return mapping;
    }

	/**
	 * Find associated items for a list of items
	 * 
	 * @param collection
	 *            - The input list of items
	 * @param n
	 *            - count of to-be-recommended items
	 * @param source
	 *            - Which pictures may be recommended
	 * @param mappingCsvPath
	 *            - The path of the CSV file holding the associated item relational table
	 * **/ 
    public List<PictureLevel> findRelatedPictures(List<PictureLevel> collection, int n, SourceType source, String mappingCsvPath) {
        if (!this.isEnabled()) {
            return null;
        }

        if (collection == null || collection.size() == 0) {
            return null;
        }

        if (n <= 0) {
            return null;
        }

        // Keeps the first-seen order and drops pictures already chosen from another batch.
        LinkedHashSet<PictureLevel> result = new LinkedHashSet(collection.size());
        // Sorted ascending by column position j, so every first-column match across the whole
        // collection comes before any second-column match. Example: A -> [x, y] and B -> [z] give
        // batch 0 = {x, z} and batch 1 = {y}, output x, z, y.
        Map<Integer, LinkedHashSet<PictureLevel>> batches = new TreeMap(new Comparator() {
            @Override
            public int compare(Object left, Object right) {
                return this.compareKeys((Integer) left, (Integer) right);
            }

            int compareKeys(Integer first, Integer second) {
                return first - second;
            }
        });
        Map mapping = this.getMapping(mappingCsvPath);
        for (int i = 0; i < collection.size(); i++) {
            PictureLevel item = collection.get(i);
            // The mapping is keyed by the input item's image path. Its values are IDs passed to
            // findItem.
            List<String> mapped = (List) mapping.get(item.getImagePath());
            if (mapped == null || mapped.size() == 0) {
                continue;
            }

            for (int j = 0; j < mapped.size(); j++) {
                String nextID = mapped.get(j);
                PictureLevel nextItem = PictureManager.getInstance().findItem(nextID);
                if (nextItem == null) {
                    continue;
                }
                if (nextItem.isFinished()) {
                    continue;
                }
                // check source
                if (!this.matchesSourceType(nextItem, source)) {
                    continue;
                }
                // group by position in the mapping row
                LinkedHashSet<PictureLevel> batch = batches.get(j);
                if (batch == null) {
                    batch = new LinkedHashSet();
                    batches.put(j, batch);
                }
                batch.add(nextItem);
                // A picture listed by several inputs ends up tagged with the last input processed.
                nextItem.setRecommendFrom(item.getImagePath());
            }
        }
        Iterator<Map.Entry<Integer, LinkedHashSet<PictureLevel>>> iterator = batches.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            Iterator sub = ((LinkedHashSet) entry.getValue()).iterator();
            while (sub.hasNext()) {
                PictureLevel candidate = (PictureLevel) sub.next();
                // add returns false for a picture already taken from an earlier batch, so
                // duplicates do not count towards n.
                if (result.add(candidate) && result.size() >= n) {
                    break;
                }
            }
            if (result.size() >= n) {
                break;
            }
        }

        // Holds up to n pictures. It is an empty list, not null, when no mapping row produced a
        // match.
        return new ArrayList(result);
    }

    /**
     * Synchronized so concurrent callers share one cache. A cache miss loads the CSV while holding
     * the lock.
     */
    private synchronized Map<String, List<String>> getMapping(String mappingCsvPath) {
        Map<String, List<String>> mapping = this.mappingCache.get(mappingCsvPath);
        if (mapping == null) {
            mapping = this.loadMapping(mappingCsvPath);
            this.mappingCache.put(mappingCsvPath, mapping);
            if (this.mappingCache.size() > 3) {
                Iterator<Map.Entry<String, Map<String, List<String>>>> it = this.mappingCache.entrySet().iterator();
                it.next();
                it.remove();
            }
        }

        return mapping;
    }

	/**
	 * Recommends pictures of the same and neighbouring difficulty
	 * **/
    public List<PictureLevel> getNeighborPictures(int pictureNumber, PictureLevel center) {
        if (!this.isEnabled()) {
            return null;
        }

        if (center == null) {
            return null;
        }

        if (pictureNumber <= 0) {
            return null;
        }

        // The centre's difficulty is compared with one level above it and one level below it.
        int p1 = center.getDifficulty() + 1;
        int p2 = center.getDifficulty();
        int p3 = center.getDifficulty() - 1;
        List<PictureLevel> result = new ArrayList();
        // Example: 10 wanted gives 3 per level. Up to 3 are taken from difficulty+1, up to 3 from
        // difficulty-1, and the rest (at least 4) from the centre's own level. Any shortfall then
        // comes from the highest PIC_VALUE pictures of any difficulty. With fewer than 3 wanted,
        // perLevel is 0 and all picks come from the centre level.
        int perLevel = pictureNumber / 3;
        result.addAll(this.queryByDifficulty(p1, perLevel));
        result.addAll(this.queryByDifficulty(p3, perLevel));
        result.addAll(this.queryByDifficulty(p2, pictureNumber - result.size()));
        if (pictureNumber > result.size()) {
            result.addAll(this.queryUnlinked(pictureNumber - result.size()));
        }

        return result;
    }

    /**
     * RESOURCE accepts every picture, LIBRARY only obtained ones, and NOT_OBTAIN only pictures not
     * yet obtained.
     */
    private boolean matchesSourceType(PictureLevel item, SourceType source) {
        switch (source) {
            case RESOURCE:
                return true;
            case LIBRARY:
                return item.isObtained();
            case NOT_OBTAIN:
                return !item.isObtained();
        }
        return false;
    }

	/**
	 * @param n
	 *            - The number of pictures to be recommended
	 * @param source
	 *            - Which pictures may be recommended
	 * @param tableName
	 * 			  - The specified set
	 * @param levelArray 
	 *            - A list of PIC_VALUE thresholds, tried in order
	 * **/
    public List<PictureLevel> pickWeightedPictures(int n, SourceType source, String tableName, List<Double> levelArray) {
        List<PictureLevel> pictures = new ArrayList();

        if (n <= 0) {
            return pictures;
        }

        // How many the next threshold is asked for. Example: n 5, thresholds [0.8, 0.5]. The first
        // query returns 2, so the second is asked for 3, and once the total reaches 5 the loop
        // stops.
        int normalizationN = n;
        for (int i = 0; i < levelArray.size(); i++) {
            // sub is null when the provider is disabled. The loop then goes on with the count
            // unchanged.
            List<PictureLevel> sub = this.queryRandomPictures(normalizationN, source, levelArray.get(i), tableName);
            if (sub != null && sub.size() > 0) {
                pictures.addAll(sub);
            }
            if (pictures.size() >= n) {
                break;
            }
            if (sub != null) {
                normalizationN -= sub.size();
            }
        }

        return pictures;
    }

	/**
	 * Returns up to n random pictures of the given set whose PIC_VALUE
	 * is greater than the specified value
	 * **/
    private List<PictureLevel> queryRandomPictures(int n, SourceType source, Double level, String tableName) {
        if (!this.isEnabled()) {
            return null;
        }

        String sql = null;
        switch (source) {
            case RESOURCE:
                // Non-hidden resource IDs that are in the set table, excluding those whose meta
                // row is FINISHED.
                sql = "select ID from PCG_PICTURE_RESOURCE where ID not in (select ID from PCG_PICTURE_META where PAINT_STATUS like \"" + Picture.PaintStatus.FINISHED.toString() + "\") and " + "PCG_PICTURE_RESOURCE.HIDDEN = 0 and ID in (select ID from " + tableName + ")";
                break;
            case LIBRARY:
                // Meta rows that are not FINISHED, joined to their resource row. tableName is not
                // used here. Rows with no resource row have a NULL PIC_VALUE, so the threshold
                // appended below filters them out.
                sql = "select PCG_PICTURE_META.ID from PCG_PICTURE_META left join PCG_PICTURE_RESOURCE on PCG_PICTURE_META.ID = PCG_PICTURE_RESOURCE.ID where PCG_PICTURE_META.PAINT_STATUS not like \"" + Picture.PaintStatus.FINISHED.toString() + "\"";
                break;
            case NOT_OBTAIN:
                // Resource IDs in the set table that have no meta row at all.
                sql = "select ID from PCG_PICTURE_RESOURCE where ID not in (select ID from PCG_PICTURE_META) and ID in (select ID from " + tableName + ")";
                break;
            default:
                return null;
        }

        // A strict "greater than" threshold, with rows in random order and at most n rows per
        // call.
        sql = sql + " and PCG_PICTURE_RESOURCE.PIC_VALUE > " + level.toString() + " order by random() LIMIT " + n;
        List<PictureLevel> pictures = new ArrayList();
        try {
            SQLiteDatabase db = PixelDbHelper.getInstance().database;
            Cursor cursor = db.rawQuery(sql, new String[0]);
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                PictureLevel item = PictureManager.getInstance().findItem(id);
                if (item == null) {
                    continue;
                }

                pictures.add(item);
            }
            cursor.close();
        } catch (SQLException e) {
            AppLogger.logError("db_random_error");
        }

        return pictures;
    }

    private List<PictureLevel> queryByDifficulty(int difficulty, int needCount) {
        List<PictureLevel> pictures = new ArrayList();
        // Resources at exactly this difficulty with no meta row, highest PIC_VALUE first, capped
        // at needCount. A cap of 0 returns no rows.
        String sql = "select ID from PCG_PICTURE_RESOURCE where DIFFICULTY_VALUE=" + difficulty + " and ID not in (select ID from PCG_PICTURE_META) order by PIC_VALUE desc " + " limit " + needCount;
        SQLiteDatabase db = PixelDbHelper.getInstance().database;
        Cursor cursor = db.rawQuery(sql, new String[0]);
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            PictureLevel item = PictureManager.getInstance().findItem(id);
            if (item == null) {
                continue;
            }

            pictures.add(item);
        }
        cursor.close();

        return pictures;
    }

    private List<PictureLevel> queryUnlinked(int n) {
        List<PictureLevel> pictures = new ArrayList();
        // The same ranking as queryByDifficulty, with no difficulty filter.
        String sql = "select ID from PCG_PICTURE_RESOURCE where ID not in (select ID from PCG_PICTURE_META) order by PIC_VALUE desc " + " limit " + n;
        SQLiteDatabase db = PixelDbHelper.getInstance().database;
        Cursor cursor = db.rawQuery(sql, new String[0]);
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            PictureLevel item = PictureManager.getInstance().findItem(id);
            if (item == null) {
                continue;
            }

            pictures.add(item);
        }
        cursor.close();

        return pictures;
    }

	/**
	 * RESOURCE - any resource picture
	 * LIBRARY  - pictures already in the library
	 * NOT_OBTAIN - pictures not yet in the library
	 * **/ 
    public enum SourceType {
        RESOURCE,
        LIBRARY,
        NOT_OBTAIN;
    }
}
