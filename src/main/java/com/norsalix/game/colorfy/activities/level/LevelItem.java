/*
 * Wraps one entry of a multi-type adapter list, where the type decides which fields are set and
 * how many grid columns the entry spans.
 */
package com.norsalix.game.colorfy.activities.level;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.norsalix.game.colorfy.data.PictureLevel;

/**
 * Type 1 is a picture with an index and type 2 is a level row with exp. Other types are built from
 * the type alone.
 */
public class LevelItem implements MultiItemEntity {
    private int exp;
    private PictureLevel picture;
    private int type;
    private int level;
    private int index;

    public LevelItem(int itemType) {
        this.type = itemType;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public LevelItem(PictureLevel picture, int index) {
        type = 1;
        this.picture = picture;
        this.index = index;
    }

    public LevelItem(int level, int exp) {
        type = 2;
        this.level = level;
        this.exp = exp;
    }

    public int getIndex() {
        return index;
    }

    public int getExp() {
        return exp;
    }

    /**
     * Fills the localized "Level %s" template with level, which stays 0 for items not built with
     * the level-and-exp constructor.
     */
    public String getTitle() {
        return String.format(com.talsaria.localization.Localization.getInstance().getString("100013", "Level %s"), level);
    }

    public PictureLevel getPicture() {
        return picture;
    }

    /**
     * Returns the same value as getItemType.
     */
    public int getViewType() {
        return type;
    }

    /**
     * Level rows (2) and type 3 span two grid columns; pictures and every other type span one.
     */
    public int getSpanSize() {
        switch (type) {
            case 2:
                return 2;
            case 1:
                return 1;
            case 3:
                return 2;
            default:
                return 1;
        }
    }
}
