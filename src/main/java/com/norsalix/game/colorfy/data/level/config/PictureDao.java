/*
 * Reads and writes the picture tables of the database opened by PixelDbHelper. Writes that should
 * not block the caller are queued on one private HandlerThread, so they run one at a time in
 * posting order: saving picture state, marking my art, clearing red dots and storing level
 * pictures. The query methods and updateObtainTime run directly on the caller's thread.
 * Per-picture user state lives in PCG_PICTURE_META and is upserted: the row is updated by ID, and
 * a new one is inserted only when no row changed. Level queries turn stored ids back into objects
 * through PictureManager, and the last few methods forward to LevelConfig's CSV lookups.
 */
package com.norsalix.game.colorfy.data.level.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.talsaria.analytics.AppLogger;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.art.model.Picture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PictureDao {

    /**
     * Bound to dbThread's looper, so every task posted through it runs serially on that one
     * thread.
     */
    private Handler dbHandler;
    private HandlerThread dbThread;
    /**
     * The connection is owned by PixelDbHelper; this class never closes it.
     */
    private SQLiteDatabase database;
    private static PictureDao instance;

    /**
     * The first call builds the instance, which also opens the database through PixelDbHelper and
     * starts the worker thread.
     */
    public static PictureDao getInstance() {
        if (instance == null) {
            synchronized (PictureDao.class) {
                if (instance == null) {
                    instance = new PictureDao();
                }
            }
        }
        return instance;
    }

    private PictureDao() {
        database = PixelDbHelper.getInstance().database;
        dbThread = new HandlerThread("pixel_db_thread");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        dbThread.start();
        dbHandler = new Handler(dbThread.getLooper());
    }

    public void runOnDbThread(Runnable runnable) {
        if (runnable != null) {
            // Running inline when already on the db thread means a task issued from inside another
            // db task is not queued behind it. A null runnable is ignored.
            if (Looper.myLooper() == dbThread.getLooper()) {
                runnable.run();
            } else {
                dbHandler.post(runnable);
            }
        }
    }

    /*
    * ID,IS_UNLOCK,PAINT_STATUS,MODIFY_TIME,RED_DOT,isObtain,OBTAIN_TIME,RECOMMEND_METHOD,RECOMMEND_FROM,RECOMMEND_TYPE
    * */

    public SQLiteStatement compileInsertStatement() {
        // The ten placeholders follow the column order listed above, which insertPictureMeta binds
        // by index. The caller owns the returned statement and must close it.
        String sql = "INSERT INTO PCG_PICTURE_META(" +
                " ID," +
                "IS_UNLOCK," +
                "PAINT_STATUS," +
                "MODIFY_TIME," +
                "RED_DOT," +
                "isObtain,"+
                "OBTAIN_TIME,"+
                "RECOMMEND_METHOD,"+
                "RECOMMEND_FROM,"+
                "RECOMMEND_TYPE" +
                ")" +
                "VALUES(" +
                "?,?,?,?,?,?,?,?,?,?" +
                ")";
        return database.compileStatement(sql);
    }

    public long insertPictureMeta(SQLiteStatement stat, String imgPath, boolean isUnlock, Picture.PaintStatus status, long startTime, boolean redPoint, String creatorName, String source, String code) {
        // Clearing first lets one compiled statement be reused across rows, as updateObtainTime
        // does.
        stat.clearBindings();
        stat.bindString(1, imgPath);
        stat.bindLong(2, (isUnlock ? 1 : 0));
        // Status is stored as text, and loadAllPictures turns it back with valueOf, so the two
        // must agree.
        stat.bindString(3, status.toString());
        stat.bindLong(4, startTime);
        stat.bindLong(5, (redPoint ? 1 : 0));
        // isObtain is always 1 and OBTAIN_TIME is always the current time, whatever the caller
        // passes; startTime goes to MODIFY_TIME.
        stat.bindLong(6, 1);
        stat.bindLong(7, System.currentTimeMillis());
        // creatorName, source and code fill RECOMMEND_METHOD, RECOMMEND_FROM and RECOMMEND_TYPE.
        // bindString rejects null, so callers pass empty strings instead.
        stat.bindString(8, creatorName);
        stat.bindString(9, source);
        stat.bindString(10, code);
        // Returns the new row id, or -1 when the insert fails.
        return stat.executeInsert();
    }

    public void updateObtainTime(List<String> images) {
        ContentValues values = new ContentValues();
        // One shared timestamp is applied to every id, on the caller's thread and outside any
        // transaction.
        long time = System.currentTimeMillis();
        long result;
        // Compiled once outside the loop and used only for ids that have no row yet.
        SQLiteStatement stat = compileInsertStatement();
        for (String s : images) {
            values.clear();
            values.put("OBTAIN_TIME", time);
            result = database.update(
                    "PCG_PICTURE_META",
                    values,
                    "ID=?",
                    new String[]{s}
            );
            // Example: for ids [a, b] where only a has a row, a gets the new OBTAIN_TIME. b is
            // inserted locked and NOT_START, with MODIFY_TIME set to time and OBTAIN_TIME set to
            // the moment of the insert.
            if (result == 0) {
                //如果更新名为ID为s的行不成功，那么插入一条新数据
                insertPictureMeta(stat, s, false, Picture.PaintStatus.NOT_START, time, false, "", "", "");
            }
        }
        stat.close();
    }

    public void savePictureMeta(final PictureLevel meta) {
        // When the task is posted, meta is read only when it runs, so any changes made to meta in
        // between are what gets saved.
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("PAINT_STATUS", meta.getStatus().toString());
                // Boolean values in ContentValues are stored as 1 or 0, which getRedDotCount and
                // loadAllPictures rely on.
                values.put("IS_UNLOCK", meta.isUnlocked());
                values.put("MODIFY_TIME", meta.getStartTime());

                values.put("RED_DOT", meta.hasRedDot());

                values.put("OBTAIN_TIME", meta.getObtainTime());
                values.put("RECOMMEND_METHOD", meta.getRecommendMethod());
                values.put("RECOMMEND_FROM", meta.getRecommendFrom());
                values.put("RECOMMEND_TYPE", meta.getOpenReason().getCode());

                int count = database.update(
                        "PCG_PICTURE_META",
                        values,
                        "ID= ?",
                        new String[]{meta.getImagePath() + ""}
                );
                // If no row changed, the picture has no meta row yet. The insert then records
                // OBTAIN_TIME as now rather than meta's obtain time.
                if (count == 0) {
                    SQLiteStatement stat = compileInsertStatement();
                    insertPictureMeta(stat, meta.getImagePath(), meta.isUnlocked(), meta.getStatus(), meta.getStartTime(),
                            meta.hasRedDot(), meta.getRecommendMethod(), meta.getRecommendFrom(), meta.getOpenReason().getCode());
                    stat.close();
                }
            }
        });
    }

    public Map<String, PictureLevel> loadAllPictures() {
        Map<String, PictureLevel> infoMap = new HashMap<>();
        // The left joins keep every resource row even when it has no meta, my-art or level row;
        // those columns then come back NULL.
        String sql = "select " +
                "PCG_PICTURE_RESOURCE.ID," +
                "PCG_PICTURE_RESOURCE.NAME," +
                "PCG_PICTURE_RESOURCE.IS_FREE" +
                ','+
                "PCG_PICTURE_RESOURCE.EXP" +
                ','+
                "PCG_USER_LEVEL_PICTURE.LEVEL"+
                ","+
                "PCG_PICTURE_RESOURCE.TYPE" +
                ","+
                "PCG_PICTURE_RESOURCE.CLICK_RATE" +
                ","+
                "PCG_PICTURE_RESOURCE.PIC_VALUE" +
                ","+
                "PCG_PICTURE_RESOURCE.DIFFICULTY_VALUE" +
                ","+
                "PCG_PICTURE_RESOURCE.CATEGORY1" +
                ','+
                "PCG_PICTURE_META.PAINT_STATUS," +
                "PCG_PICTURE_META.IS_UNLOCK," +
                "PCG_PICTURE_META.MODIFY_TIME," +
                "PCG_PICTURE_META.RED_DOT," +
                "PCG_MY_ART.PICTURE_ID," +
                "PCG_PICTURE_META.OBTAIN_TIME," +
                "PCG_PICTURE_META.RECOMMEND_METHOD," +
                "PCG_PICTURE_META.RECOMMEND_FROM," +
                "PCG_PICTURE_META.RECOMMEND_TYPE " +
                "from "+"((( PCG_PICTURE_RESOURCE " +
                "left join PCG_PICTURE_META on PCG_PICTURE_RESOURCE.ID=PCG_PICTURE_META.ID) " +
                "left join PCG_MY_ART on PCG_PICTURE_RESOURCE.ID = PCG_MY_ART.ID) " +
                "left join PCG_USER_LEVEL_PICTURE on PCG_PICTURE_RESOURCE.ID=PCG_USER_LEVEL_PICTURE.ID)";

        Cursor cursor = database.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
            // Columns are read by position, so the reads below must stay in the exact order of the
            // select list.
            int column = 0;
            String id = cursor.getString(column++);
            String name = cursor.getString(column++);
            long myart = cursor.getLong(column++);
            boolean isFree = myart > 0;
            int exp = cursor.getInt(column++);
            int level = cursor.getInt(column++);
            String type = cursor.getString(column++);
            double click_rate = cursor.getDouble(column++);
            int pic_value = cursor.getInt(column++);
            int difficulty_value = cursor.getInt(column++);
            String category1 = cursor.getString(column++);

            String status = cursor.getString(column++);
            long isUnlock = cursor.getLong(column++);
            String creatorName = "",source = "",code = "";
            long startTime = cursor.getLong(column++);
            long redPoint = cursor.getLong(column++);
            long ARTID = cursor.getInt(column++);
            long elapsedTime=cursor.getLong(column++);
            creatorName=cursor.getString(column++);
            // A picture with no meta row yields null strings here, and they are replaced with
            // empty strings.
            if(TextUtils.isEmpty(creatorName))
                creatorName="";
            source=cursor.getString(column++);
            if(TextUtils.isEmpty(source))
                source="";
            code=cursor.getString(column++);
            if(TextUtils.isEmpty(code)){
                code= "";
            }
            // A NULL status means NOT_START. Any other text must be a name that valueOf accepts,
            // otherwise it throws.
            Picture.PaintStatus paintStatus = TextUtils.isEmpty(status) ?
                    Picture.PaintStatus.NOT_START : Picture.PaintStatus.valueOf(status);
            // NULL numeric columns read as 0, so a picture without meta gets false for unlock, red
            // dot and the art flag.
            PictureLevel pictureLevel = new Picture(id, name, isFree, type.equals("gif"),
                    exp,level, paintStatus,isUnlock > 0 ? true : false,
                    startTime, redPoint > 0 ? true : false, ARTID > 0 ? true : false,click_rate, elapsedTime, creatorName,source,code,
                    pic_value,difficulty_value,category1);
            // Keyed by image path; if the joins yield several rows for one picture, the last one
            // read wins.
            infoMap.put(pictureLevel.getImagePath(), pictureLevel);
        }
        cursor.close();
        return infoMap;
    }

    public void markMyArt(final String name) {
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                // The check and the insert run in one task on the single db thread, so repeated
                // calls for the same name add at most one row through this method.
                if (!isMyArt(name)) {
                    ContentValues values = new ContentValues();
                    values.put("ID", name);
                    database.insert("PCG_MY_ART", null, values);
                }
            }
        });
    }

    public boolean isMyArt(String name) {
        String sql = "select * from PCG_MY_ART where ID=?";
        Cursor cursor = database.rawQuery(sql, new String[]{"" + name});
        boolean isMyArt = cursor.getCount() > 0;
        cursor.close();
        return isMyArt;
    }

    public List<String> getMyArtIds() {
        List<String> nameList = new ArrayList<>();
        // Ids come from the meta side of the join, so a my-art entry without a meta row adds null;
        // SQLite sorts a NULL MODIFY_TIME last in descending order.
        String sql = "select PCG_PICTURE_META.ID,PCG_PICTURE_META.MODIFY_TIME from PCG_MY_ART left join " +
                "PCG_PICTURE_META on PCG_MY_ART.ID = PCG_PICTURE_META.ID order by PCG_PICTURE_META.MODIFY_TIME desc";
        Cursor cursor = database.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
            String s = cursor.getString(0);
            nameList.add(s);
        }
        cursor.close();
        return nameList;
    }

    public int getTotalFinishedExp() {
        int exp = 0;
        // The WHERE on b keeps only resources with a FINISHED meta row. Two finished pictures with
        // EXP 30 and 50 give 80, and a duplicate meta row for one ID counts its EXP twice.
        String sql = "select " +
                "SUM(a.EXP) as total " +
                "from " +
                "PCG_PICTURE_RESOURCE as a left join  PCG_PICTURE_META as b " +
                "on a.ID=b.ID " +
                "where  b.PAINT_STATUS = '" + Picture.PaintStatus.FINISHED.toString() + "'";
        Cursor cursor = database.rawQuery(sql, new String[]{});
        // An aggregate always returns one row; with no finished picture, SUM is NULL and reads as
        // 0.
        if (cursor.moveToFirst()) {
            exp = cursor.getInt(cursor.getColumnIndex("total"));
        }
        cursor.close();
        return exp;
    }

    public int getRedDotCount() {
        // Counts meta rows, not distinct pictures, whose RED_DOT was stored as true.
        String sql = "select ID from PCG_PICTURE_META where PCG_PICTURE_META.RED_DOT = 1";
        Cursor cursor = database.rawQuery(sql, new String[]{});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void clearRedDots() {
        // Posted directly, so unlike runOnDbThread it is always queued, even when called on the db
        // thread.
        dbHandler.post(new Runnable() {
            @Override
            public void run() {
                String sql = " update PCG_PICTURE_META set RED_DOT = 0 where RED_DOT = 1";
                database.execSQL(sql);
            }
        });
    }

    /**
     * Sets the reason on the in-memory objects only; it reaches the database as RECOMMEND_TYPE
     * when savePictureMeta runs for each object.
     */
    public void applyToEach(List<PictureLevel> list, PictureLevel.OpenReason openReason) {
        if (null == list || list.size() == 0) return;
        Iterator<PictureLevel> metaIterator = list.iterator();
        while (metaIterator.hasNext()) {
            PictureLevel result = metaIterator.next();
            result.setOpenReason(openReason);
        }
    }

    public List<String> getFinishedPicIds(int num) {
        // A non-positive count gives null, not an empty list; otherwise the result holds at most
        // num ids, most recently modified first.
        if (num <= 0) return null;
        List<String> nameList = new ArrayList<>();
        String sql = "select ID from PCG_PICTURE_META where PAINT_STATUS = '" + Picture.PaintStatus.FINISHED.toString()
                + "' order by MODIFY_TIME desc" + " limit " + num;
        Cursor cursor = database.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
            String s = cursor.getString(0);
            nameList.add(s);
        }
        cursor.close();
        return nameList;
    }

    public void saveUserLevelPictures(final List<PictureLevel> pictureLevelList, final int level) {
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                // Rows are appended, not upserted: saving the same id twice for a level stores it
                // twice, and each row's M_ID records its insertion order.
                if (pictureLevelList != null && pictureLevelList.size() > 0) {
                    // One transaction covers the whole batch, so all rows are committed together.
                    database.beginTransaction();
                    String sql = "insert into PCG_USER_LEVEL_PICTURE(ID,LEVEL) values(?,?)";
                    SQLiteStatement stmt = database.compileStatement(sql);
                    for (PictureLevel pictureLevelMemory : pictureLevelList) {
                        stmt.clearBindings();
                        stmt.bindString(1, pictureLevelMemory.getImagePath());
                        stmt.bindLong(2, level);
                        stmt.executeInsert();
                    }
                    stmt.close();
                    database.setTransactionSuccessful();
                    database.endTransaction();
                } else {
                    String message = "insert_user_level_picture_null_" + level;
                    AppLogger.log(message);
                }
            }
        });
    }

    public void saveUserLevelPictureIds(final List<String> pictureIds, final int level) {
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                // Same as saveUserLevelPictures, but takes the ids directly.
                if (pictureIds != null && pictureIds.size() > 0) {
                    database.beginTransaction();
                    String sql = "insert into PCG_USER_LEVEL_PICTURE(ID,LEVEL) values(?,?)";
                    SQLiteStatement stmt = database.compileStatement(sql);
                    for (String pictureLevelId : pictureIds) {
                        stmt.clearBindings();
                        stmt.bindString(1, pictureLevelId);
                        stmt.bindLong(2, level);
                        stmt.executeInsert();
                    }
                    stmt.close();
                    database.setTransactionSuccessful();
                    database.endTransaction();
                } else {
                    String message = "insert_user_level_picture_null_" + level;
                    AppLogger.log(message);
                }
            }
        });
    }

    public LinkedHashMap<Integer, List<PictureLevel>> getLevelPictureMap() {
        LinkedHashMap<Integer, List<PictureLevel>> pictureMetaMap = new LinkedHashMap<>();
        // Ids no longer in the resource table are skipped. Rows are ordered highest level first,
        // and within a level the most recently inserted first.
        String sql = "select ID,LEVEL  from PCG_USER_LEVEL_PICTURE where ID in ( select ID from PCG_PICTURE_RESOURCE) order by LEVEL desc,M_ID desc";
        Cursor cursor = database.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
            int column = 0;
            String id = cursor.getString(column++);
            int level = cursor.getInt(column++);

            // Ids PictureManager does not know are dropped, so a level can be missing from the
            // map. Example: rows (a, level 1, M_ID 1), (b, 2, 2), (c, 2, 3) give {2=[c, b],
            // 1=[a]}.
            PictureLevel pictureLevel = PictureManager.getInstance().findItem(id);
            if (pictureLevel != null) {
                List<PictureLevel> metaList = pictureMetaMap.get(level);
                if (metaList == null) {
                    metaList = new ArrayList<>();
                    pictureMetaMap.put(level, metaList);
                }
                metaList.add(pictureLevel);
            }
        }
        cursor.close();
        return pictureMetaMap;
    }

    public List<PictureLevel> getPicturesByLevel(int level) {
        List<PictureLevel> pictureMetaList = new ArrayList<>();
        // Same filtering and ordering as getLevelPictureMap, restricted to one level.
        String sql = "select ID  from PCG_USER_LEVEL_PICTURE where ID in ( select ID from PCG_PICTURE_RESOURCE) and LEVEL="+level+" order by M_ID desc ";
        Cursor cursor = database.rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
            int column = 0;
            String id = cursor.getString(column++);
            PictureLevel pictureLevel = PictureManager.getInstance().findItem(id);
            if (pictureLevel != null) {
                pictureMetaList.add(pictureLevel);
            }
        }
        cursor.close();
        return pictureMetaList;
    }

    public int countUserLevelPictures() {
        // Counts every row, including ids no longer in the resource table and duplicates, so the
        // count can exceed what getLevelPictureMap returns.
        String sql = "select * from PCG_USER_LEVEL_PICTURE";
        Cursor cursor = database.rawQuery(sql, new String[]{});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * These forwarders reach the CSV files through LevelConfig; none of them touches the database.
     */
    public List<String> getLevelPicIds(int level) {
        return LevelConfig.getLevelPicIds(level);
    }

    public List<String> getDailyChallengeIds() {
        return LevelConfig.getDailyChallengeIds();
    }

    public boolean containsPicId(String picId) {
        return LevelConfig.containsPicId(picId);
    }

    public int getExpToLevelUp(int level) {
        return LevelConfig.getExpToLevelUp(level);
    }

    public String getUnlockSysContent(int level) {
        return LevelConfig.getUnlockSysContent(level);
    }

}
