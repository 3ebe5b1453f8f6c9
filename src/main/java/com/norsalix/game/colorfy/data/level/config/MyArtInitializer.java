/*
 * Copies into the my-art table the ID of every picture-meta row whose paint status is not
 * NOT_START and that is not already in my-art, creating the table first if it is absent.
 */
package com.norsalix.game.colorfy.data.level.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsalix.game.colorfy.art.model.Picture;
import com.norsalix.game.colorfy.framework.utils.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class MyArtInitializer {
    public MyArtInitializer() {
    }

    public void populateMyArt(SQLiteDatabase db) {
        this.insertMissingMyArt(db);
    }

    private void insertMissingMyArt(SQLiteDatabase db) {

		// The select below reads PCG_MY_ART in a subquery, so the table has to exist before it
		// runs.
		if (!DbUtils.tableExists(db, "PCG_MY_ART")) {
			PixelDbHelper.createMyArtTable(db);
		}

        String where = "select ID from PCG_PICTURE_META where ID not in ( select ID from PCG_MY_ART) and PAINT_STATUS not like '" + Picture.PaintStatus.NOT_START.toString() + "'";
        Cursor cursor = db.rawQuery(where, new String[0]);
        List ids = new ArrayList(cursor.getCount());

        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }

        cursor.close();
        // All inserts share one transaction. With no matching IDs it commits an empty transaction
        // and adds nothing.
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO PCG_MY_ART( ID)VALUES(?)");

        for (int i = 0; i < ids.size(); ++i) {
            String id = (String) ids.get(i);
            stmt.clearBindings();
            stmt.bindString(1, id);
            stmt.executeInsert();
        }

        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
