/*
 * Rebuilds the data behind recommendation sets whose input file appears in a list of changed
 * config file names. For a "random" entry, its SQL table (named by the set key) is refilled from
 * the input CSV. For a "read_list" entry whose parameter create is "random", a shuffled copy of
 * the input is written under the app files dir and its read cursor is reset to 0. A listChanged
 * entry matches when it equals the config folder name plus the input file name.
 */
package com.norsalix.game.colorfy.recommend;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.talsaria.analytics.AppLogger;
import com.ihs.app.framework.AppContext;
import com.norsalix.game.colorfy.data.level.config.PixelDbHelper;
import com.norsalix.game.colorfy.art.model.PicturePaths;
import com.norsalix.game.colorfy.framework.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendSetUpdater {

	public static void refreshRecommendSets(List<String> listChanged) {
		if (listChanged == null || listChanged.size() == 0) {
			return;
		}

		JSONObject config = RecommendConfig.getConfig();
		if (config == null) {
			return;
		}

		// The try wraps the whole loop, so a JSONException in one entry, such as a missing
		// "function", skips every entry after it.
		Iterator<String> iterator = config.keys();
		try {
			while (iterator.hasNext()) {
				String key = iterator.next();
				JSONObject entry = config.getJSONObject(key);

				if (entry.has("input")) {
					String fileName = entry.getString("input");
					String function = entry.getString("function");

					// Functions other than random and read_list need no rebuild and fall through.
					switch (function) {
						case "random":
							if (listChanged.contains(PicturePaths.getConfigFolderName() + fileName)) {
								rebuildRandomSet(key, PicturePaths.getConfigDir() + fileName);
							}
							break;
						case "read_list":
							if (listChanged.contains(PicturePaths.getConfigFolderName() + fileName) == false) {
								break;
							}

							if(entry.has("parameter") == false) {
								break;
							}

							JSONObject jsonParam = entry.getJSONObject("parameter");
							if (jsonParam.has("create") == false) {
								break;
							}

							String create = jsonParam.getString("create");
							if (create.equals("random")) {
								regenerateRandomFile(fileName);
							}
							break;
					}
				}
			}
		} catch (JSONException e) {
			AppLogger.logError("set_config_" + e.getMessage());
		}
	}


	/**
	 * Replaces the table's rows with the CSV "id" column, in file order. If the CSV cannot be
	 * read or stored, the table is left as it was.
	 */
	private static void rebuildRandomSet(String tableName, String csvFilePath) {
		List<Map<String, String>> shuffledPathList = null;
		try {
			shuffledPathList = FileUtils.readCsv(csvFilePath);
		} catch (IOException e) {
			AppLogger.logError("move_picture_random_to_db_error" + e.getMessage());
			return;
		}

		SQLiteDatabase db = PixelDbHelper.getInstance().database;
		db.beginTransaction();
		SQLiteStatement stmt = null;
		try {
			ensureSetTable(db, tableName);

			// Compiling the insert needs the table, so ensureSetTable runs first. The delete and
			// the inserts share one transaction, which makes the clearing undone too if an insert
			// fails.
			stmt = db.compileStatement("insert into " + tableName + "(ID)values(?)");
			db.execSQL("delete from " + tableName); //If the table already exists and has data in it, clear the data from it

			for (int i = 0; i < shuffledPathList.size(); i++) {
				String id = shuffledPathList.get(i).get("id");

				stmt.clearBindings();
				stmt.bindString(1, id);
				stmt.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// e.g. an id listed twice: the table keeps its old rows
			AppLogger.logError("move_picture_random_to_db_error" + e.getMessage());
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			db.endTransaction();
		}
	}

	private static void ensureSetTable(SQLiteDatabase db, String tableName) {
		// sqlite_master has one row per table of that name, so a count of 0 means the table is
		// absent.
		String makeSetSql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" + tableName + "'";
		Cursor ex = db.rawQuery(makeSetSql, null);

		boolean set_table_existed = false;
		ex.moveToNext();
		if (ex.getInt(0) == 0) {
			set_table_existed = false;
		} else {
			set_table_existed = true;
		}
		ex.close();

		if (set_table_existed == false) {
			// Because ID is the primary key, a repeated id in the CSV fails its insert with a
			// constraint error.
			db.execSQL("create table " + tableName + "(ID TEXT primary key)");
		}
	}

	private static void regenerateRandomFile(String fileName) {
		try {
			List<Map<String, String>> listFileNames = FileUtils.readCsv(PicturePaths.getConfigDir() + fileName);
			// The rows are shuffled in memory only; the config-dir file is not changed.
			Collections.shuffle(listFileNames);

			String fullName = getRecommendDir() + fileName;
			File file = new File(fullName);
			File dir = file.getParentFile();
			// Creates the rec_set directory and any subfolders named in fileName before the write.
			dir.mkdirs();

			FileUtils.writeCsv(fullName, listFileNames, new String[]{"id"}, new String[]{""});
			// The cursor key is the input file name, the same key readListPictures uses, so
			// reading restarts at the top of the new order. If the read or the write throws, the
			// cursor is not reset.
			CursorIndex.INSTANCE.setIndex(fileName, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getRecommendDir() {
		String fileFullpath = AppContext.getContext().getFilesDir().toString();
		// The path lies in the app's internal files dir and ends in a slash, so file names are
		// appended directly.
		return fileFullpath + "/rec_set/";
	}
}
