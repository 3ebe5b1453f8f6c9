/*
 * Holds one row of the daily grid: a month header, a picture cell with its column index, or a
 * today card, depending on which constructor is used. getSpanSize and getItemType feed the grid's
 * span lookup and the adapter's layout choice.
 */
package com.norsalix.game.colorfy.activities.daily;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.daily.MonthData;

public class DailyItem implements MultiItemEntity {
  private DailyItemType type;
  private PictureLevel picture;
  private MonthData month;
  private int index;

  public DailyItem(MonthData month) {
    type = DailyItemType.MONTH;
    this.month = month;
  }

  /**
   * Only picture rows set index, which is the picture's running position within its month; other
   * rows keep 0.
   */
  public DailyItem(PictureLevel picture, int index) {
    this.type = DailyItemType.PICTURE_ITEM;
    this.picture = picture;
    this.index = index;
  }

  public DailyItem(PictureLevel picture) {
    this.type = DailyItemType.TODAY_ITEM;
    this.picture = picture;
  }

  public PictureLevel getPicture() {
    return picture;
  }

  public MonthData getMonth() {
    return month;
  }

  public int getIndex() {
    return index;
  }

  /**
   * Spans are out of the fragment's two columns: a picture takes one, and month and today rows
   * take the full row. Any other type, AD included, yields 0.
   */
  public int getSpanSize() {
    switch (type) {
      case PICTURE_ITEM:
        return 1;
      case MONTH:
        return 2;
      case TODAY_ITEM:
        return 2;
    }
    return 0;
  }

  @Override
  public int getItemType() {
    return type.getValue();
  }

  public DailyItemType getType() {
    return type;
  }

  public enum DailyItemType {
    AD(1),
    MONTH(2),
    PICTURE_ITEM(3),
    TODAY_ITEM(4);

    int value;

    DailyItemType(int v) {
      value = v;
    }

    public int getValue() {
      return value;
    }

    /**
     * Inverse of getValue; a value outside 1 to 4 gives null.
     */
    public static DailyItemType fromValue(int value) {
      switch (value) {
        case 1:
          return AD;
        case 2:
          return MONTH;
        case 3:
          return PICTURE_ITEM;
        case 4:
          return TODAY_ITEM;
      }
      return null;
    }
  }
}
