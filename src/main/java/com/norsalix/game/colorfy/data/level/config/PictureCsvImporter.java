package com.norsalix.game.colorfy.data.level.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.talsaria.analytics.AppLogger;
import com.norsalix.game.colorfy.art.model.PicturePaths;
import com.norsalix.game.colorfy.framework.utils.FileUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fills PCG_PICTURE_RESOURCE from the picture CSV under Config/. The CSV header holds the column
 * names in lower case (id, hidden, is_free, type, ...); a row replaces the row of the same ID and
 * an empty cell is stored as NULL.
 */
public class PictureCsvImporter {
    private static final String[] COLUMNS = {"ID", "HIDDEN", "IS_FREE", "TYPE", "NAME", "LEVEL",
            "CONTRAST", "BRIGHTNESS", "CLICK_RATE", "PIC_VALUE", "DIFFICULTY_VALUE", "STYLE",
            "DIFFICULTY", "CATEGORY1", "CATEGORY2", "CATEGORY3", "EXP"};

    /**
     * Imports on the db thread when the CSV is among the synced paths, which are relative to the
     * resource folder, e.g. "Config/picture.csv".
     */
    public static void importIfChanged(List<String> changedPaths) {
        if (changedPaths == null || !changedPaths.contains(PicturePaths.getConfigFolderName() + PicturePaths.getPictureCsvName())) {
            return;
        }
        PictureDao.getInstance().runOnDbThread(new Runnable() {
            @Override
            public void run() {
                importPictures(PicturePaths.getPictureCsvPath());
            }
        });
    }

    private static void importPictures(String csvPath) {
        List<Map<String, String>> rows;
        try {
            rows = FileUtils.readCsv(csvPath);
        } catch (IOException e) {
            AppLogger.logError("import_picture_csv_" + e.getMessage());
            return;
        }

        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < COLUMNS.length; i++) {
            names.append(i == 0 ? "" : ",").append(COLUMNS[i]);
            values.append(i == 0 ? "?" : ",?");
        }
        SQLiteDatabase database = PixelDbHelper.getInstance().database;
        database.beginTransaction();
        SQLiteStatement stmt = database.compileStatement("insert or replace into PCG_PICTURE_RESOURCE(" + names + ") values(" + values + ")");
        try {
            for (Map<String, String> row : rows) {
                if (TextUtils.isEmpty(row.get("id"))) {
                    continue;
                }
                stmt.clearBindings();
                for (int i = 0; i < COLUMNS.length; i++) {
                    String value = row.get(COLUMNS[i].toLowerCase(Locale.US));
                    if (TextUtils.isEmpty(value)) {
                        stmt.bindNull(i + 1);
                    } else {
                        stmt.bindString(i + 1, value);
                    }
                }
                stmt.executeInsert();
            }
            database.setTransactionSuccessful();
        } finally {
            stmt.close();
            database.endTransaction();
        }
    }
}
