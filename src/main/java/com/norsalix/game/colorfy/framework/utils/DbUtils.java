/*
 * Tells whether a table exists by counting matching rows in sqlite_master, with the name bound as
 * a query argument; the cursor is closed even if reading throws.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Static SQLite helpers.
 */
public class DbUtils {

    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }
}
