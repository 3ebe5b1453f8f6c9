/*
 * Opens the app's SQLite file pixel.db at schema version 9 as a process-wide singleton and defines
 * its tables. A fresh install builds six tables at the final layout in onCreate. An older file
 * goes through onUpgrade, whose steps are guarded by the old version and run in sequence, so a
 * file from version 1 receives every step. The writable connection is opened in the constructor
 * and exposed through the database field, which PictureDao uses for all its queries.
 */
package com.norsalix.game.colorfy.data.level.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ihs.app.framework.AppContext;
import com.norsalix.game.colorfy.framework.progress.GameProgress;

public class PixelDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade on existing files only. Every new column or table must therefore
     * be added both as a guarded step there and to the create methods.
     */
    private static final Integer DB_VERSION = 9;
    private static volatile PixelDbHelper instance;
    /**
     * Opened once when the singleton is built and shared by every caller.
     */
    public SQLiteDatabase database;

    public static PixelDbHelper getInstance() {
        if (instance == null) {
            synchronized (PixelDbHelper.class) {
                if (instance == null) {
                    // Double-checked under the class lock with a volatile field, so only one
                    // helper and one connection are created.
                    instance = new PixelDbHelper(AppContext.getContext(), "pixel.db", null, DB_VERSION);
                }
            }
        }
        return instance;
    }

    private PixelDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Opening here runs onCreate or onUpgrade synchronously on whichever thread first calls
        // getInstance.
        database = getWritableDatabase();
    }


    /**
     * Fresh files get the current schema directly and skip every onUpgrade step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createPictureResourceTable(db);
        createPictureMetaTable(db);
        createMyArtTable(db);
        createTagTable(db);
        createUserLevelPictureTable(db);
        createRecommendFromTable(db);
    }


    private void createPictureResourceTable(SQLiteDatabase db) {
        String CREATE_TABLE = "create table PCG_PICTURE_RESOURCE"
                + " (ID varchar(64) primary key, "
                + "HIDDEN Boolean,"
                + "IS_FREE Boolean,"
                + "TYPE varchar(64),"
                + "NAME varchar(64),"
                + "LEVEL integer,"
                + "CONTRAST DOUBLE,"
                + "BRIGHTNESS DOUBLE,"
                + "CLICK_RATE DOUBLE,"
                + "PIC_VALUE integer,"
                + "DIFFICULTY_VALUE integer,"
                + "STYLE " + PictureContract.SqlType.text + ","
                + "DIFFICULTY " + PictureContract.SqlType.text + ","
                + "CATEGORY1 " + PictureContract.SqlType.text + ","
                + "CATEGORY2 " + PictureContract.SqlType.text + ","
                + "CATEGORY3 " + PictureContract.SqlType.text + ","
                + "EXP integer) ";
        db.execSQL(CREATE_TABLE);
    }

    private void createPictureMetaTable(SQLiteDatabase db) {
        // ID is not unique here, so keeping one row per picture depends on PictureDao updating by
        // ID before it inserts.
        String CREATE_TABLE = "create table PCG_PICTURE_META"
                + " (M_ID integer primary key autoincrement, "
                + "ID varchar(64), "
                + "IS_UNLOCK Boolean, "
                + "PAINT_STATUS varchar(64), "
                + "MODIFY_TIME double,"
                + "isObtain Boolean,"
                + "RED_DOT Boolean,"
                + "RECOMMEND_METHOD varchar(64),"
                + "RECOMMEND_FROM varchar(64),"
                + "RECOMMEND_TYPE varchar(64),"
                + "OBTAIN_TIME double " + ")";
        db.execSQL(CREATE_TABLE);
    }

    public static void createMyArtTable(SQLiteDatabase db) {
        // PICTURE_ID is only an autoincrement row counter; the picture is identified by the ID
        // column, which isMyArt and markMyArt use.
        String CREATE_TABLE = "create " + "table " + "PCG_MY_ART"
                + "(" +
                "PICTURE_ID integer " + "primary key autoincrement," +
                "ID  varchar(64) " +
                ")";
        db.execSQL(CREATE_TABLE);
    }

    private void createTagTable(SQLiteDatabase db) {
        String CREATE_TABLE = "create " + "table " + "TAG_TABLE"
                + "(" +
                "TAG_ID TEXT primary key, " +
                "TAG_TYPE INTEGER, " +
                "TAG_POPULAR INTEGER" +
                ")";
        db.execSQL(CREATE_TABLE);
    }

    private void createUserLevelPictureTable(SQLiteDatabase db) {
        String CREATE_TABLE = "create table PCG_USER_LEVEL_PICTURE"
                + "(" +
                "M_ID integer " + "primary key autoincrement, " +
                "LEVEL INTEGER, "+
                "ID varchar(64)" +
                ")";
        db.execSQL(CREATE_TABLE);
    }

    private void createRecommendFromTable(SQLiteDatabase db){
        String CREATE_TABLE="create table RECOMMEND_RECOMMEND_FROM_TABLE"+
                "("+
                "ID TEXT primary key"+
                ")";
        db.execSQL(CREATE_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This is an equality test, not <, so only a version-1 file gets EXP and LEVEL and the
        // legacy progress migration.
        if (oldVersion == 1) {
            addExpAndLevelColumns(db);
            GameProgress.Instance.migrateLegacyProgress();
        }
        // Example: a version-4 file runs the <5, <6, <7 and <9 steps, in that order.
        if (oldVersion < 3) {
            addContrastAndBrightnessColumns(db);
        }
        if (oldVersion < 4) {
            addPictureMetaColumns(db);
        }
        if (oldVersion < 5) {
            addStyleAndCategoryColumns(db);
        }
        if (oldVersion < 6) {
            new MyArtInitializer().populateMyArt(db);
        }
        if (oldVersion < 7) {
            createUserLevelAndRecommendTables(db);
        }
        // No step is keyed on 8, so a version-8 file only gains the two value columns.
        if (oldVersion < 9) {
            addPicValueColumns(db);
        }
    }

    private void addExpAndLevelColumns(SQLiteDatabase db) {
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column EXP integer");
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column LEVEL integer");
    }

    private void addContrastAndBrightnessColumns(SQLiteDatabase db) {
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column CONTRAST integer");
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column BRIGHTNESS integer");
    }

    private void addPictureMetaColumns(SQLiteDatabase db) {
        String sql="alter table PCG_PICTURE_META add column isObtain Boolean";
        db.execSQL(sql);

        // Rows that existed before this version are marked as obtained before the other new
        // columns are added empty.
        sql="update PCG_PICTURE_META set isObtain = 1";
        db.execSQL(sql);

        sql="alter table PCG_PICTURE_META add column OBTAIN_TIME double";
        db.execSQL(sql);

        sql="alter table PCG_PICTURE_META add column RECOMMEND_METHOD varchar(64)";
        db.execSQL(sql);

        sql="alter table PCG_PICTURE_META add column RECOMMEND_FROM varchar(64)";
        db.execSQL(sql);

        sql="alter table PCG_PICTURE_META add column RECOMMEND_TYPE varchar(64)";
        db.execSQL(sql);

        // This step also adds CLICK_RATE to the resource table, which loadAllPictures reads.
        sql = "alter table PCG_PICTURE_RESOURCE add column CLICK_RATE DOUBLE";
        db.execSQL(sql);
    }

    private void addStyleAndCategoryColumns(SQLiteDatabase db) {
        // The tag table first appears in version 5, so it is created as part of this step.
        createTagTable(db);
        String sql = "alter table PCG_PICTURE_RESOURCE add column STYLE "+PictureContract.SqlType.text;
        db.execSQL(sql);
        sql = "alter table PCG_PICTURE_RESOURCE add column DIFFICULTY "+PictureContract.SqlType.text;
        db.execSQL(sql);
        sql = "alter table PCG_PICTURE_RESOURCE add column CATEGORY1 "+PictureContract.SqlType.text;
        db.execSQL(sql);
        sql = "alter table PCG_PICTURE_RESOURCE add column CATEGORY2 "+PictureContract.SqlType.text;
        db.execSQL(sql);
        sql = "alter table PCG_PICTURE_RESOURCE add column CATEGORY3 "+PictureContract.SqlType.text;
        db.execSQL(sql);
    }

    private void createUserLevelAndRecommendTables(SQLiteDatabase db) {
        // Both tables are new in version 7, so existing files start with them empty.
        createUserLevelPictureTable(db);
        createRecommendFromTable(db);
    }

    private void addPicValueColumns(SQLiteDatabase db) {
        String sql = "alter table PCG_PICTURE_RESOURCE add column PIC_VALUE " + PictureContract.SqlType.Int;
        db.execSQL(sql);
        sql = "alter table PCG_PICTURE_RESOURCE add column DIFFICULTY_VALUE " + PictureContract.SqlType.Int;
        db.execSQL(sql);
    }

}
