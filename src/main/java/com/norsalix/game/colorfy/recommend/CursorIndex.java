/*
 * Stores a per-table read position in a preferences file, keyed by table name and read as 0 when
 * unset.
 */
package com.norsalix.game.colorfy.recommend;

import com.norsalix.game.colorfy.framework.utils.PrefUtils;

public enum CursorIndex {
	INSTANCE;

	private final String prefName = "rec_cursor_index_file";

	public int getIndex(String tableName) {
		return PrefUtils.getInt(prefName, tableName, 0);
	}

	public void setIndex(String tableName, int index) {
		PrefUtils.putInt(prefName, tableName, index);
	}
}
