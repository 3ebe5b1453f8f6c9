/*
 * Declares SQL column type names and numeric picture-tag codes. Each enum constant keeps its value
 * in a package-visible field set by its constructor.
 */
package com.norsalix.game.colorfy.data.level.config;

import android.provider.BaseColumns;

public class PictureContract implements BaseColumns {
    public enum SqlType {
        Int("integer"), text("TEXT"), NULL("NULL"), REAL("REAL"), BLOB("BLOB"), Double("DOUBLE"), string64("varchar(64)");
        String sqlName;

        SqlType(String sqlName) {
            this.sqlName = sqlName;
        }
    }

    public enum PictureTag {
        Null(0),
        style(1),
        difficulty(2),
        category1(3),
        category2(4),
        category3(5);
        int code;

        PictureTag(int code) {
            this.code = code;
        }
    }

}
