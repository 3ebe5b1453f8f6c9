/*
 * Feeds the daily page's grid with three kinds of rows: month headers, full-width today cards and
 * picture cells. The constructor maps each item type value to its layout. When a holder is
 * created, the adapter records the type on it, which builds the matching binder, and convert then
 * routes each item to that binder by the holder's view type. Picture and today cards share one
 * daily-change source extra, and setData swaps the whole list and redraws it.
 */
package com.norsalix.game.colorfy.activities.daily;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.items.ItemBase;
import com.norsalix.game.colorfy.activities.items.PictureItemView;
import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.daily.MonthData;

import java.util.List;

public class DailyAdapter extends BaseMultiItemQuickAdapter<DailyItem, DailyAdapter.ViewHolder> {
  /**
   * Built once in the constructor with a null second argument and handed to every picture and
   * today binder.
   */
  private PageLauncher.DrawSourceExtra drawSourceExtra;

  @Override protected void convert(ViewHolder helper, DailyItem item) {
    bindItem(helper, item);
  }

  @Override protected ViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
    return createItemHolder(parent, viewType);
  }

  public DailyAdapter(List data) {
    super(data);
    // Only MONTH, PICTURE_ITEM and TODAY_ITEM get a layout here; AD has none registered.
    addItemType(DailyItem.DailyItemType.MONTH.getValue(), R.layout.daily_month_layout);
    addItemType(DailyItem.DailyItemType.PICTURE_ITEM.getValue(), R.layout.pictureitem);
    addItemType(DailyItem.DailyItemType.TODAY_ITEM.getValue(), R.layout.daily_today_item);
    drawSourceExtra = new PageLauncher.DrawSourceExtra(PageLauncher.DrawSourceExtra.SourceType.DAILY_CHANGE, null);
  }

  /**
   * Replaces the backing list outright instead of diffing it, so every visible row is rebound. The
   * fragment passes the same list object that its span lookup and decoration read.
   */
  public void setData(List<DailyItem> data) {
    mData = data;
    notifyDataSetChanged();
  }

  protected void bindItem(ViewHolder holder, DailyItem item) {
    // Dispatches on the holder's view type, not on item.getType(); the two agree because the
    // multi-item adapter takes the view type from the item's getItemType().
    switch (DailyItem.DailyItemType.fromValue(holder.getItemViewType())) {
      case PICTURE_ITEM:
        holder.bindPicture(item.getPicture(), drawSourceExtra);
        break;
      case MONTH:
        holder.bindMonth(item.getMonth());
        break;
      case TODAY_ITEM:
        holder.bindToday(item.getPicture());
        break;
    }
  }

  protected ViewHolder createItemHolder(ViewGroup parent, int viewType) {
    // The type must be set here, before any bind, or its binder is missing.
    ViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
    holder.setItemType(DailyItem.DailyItemType.fromValue(viewType));
    return holder;
  }

  /**
   * Inner class so that bindToday can reach the adapter's drawSourceExtra. Only the binder for its
   * own type is created and the other two stay null, so each bind method must be called only on a
   * holder of the matching type.
   */
  public class ViewHolder extends BaseViewHolder {
    View rootView;
    private ItemBase pictureHolder;
    private MonthTextBinder monthHolder;
    private TodayItemHolder todayHolder;
    private DailyItem.DailyItemType itemType;

    public ViewHolder(View itemView) {
      super(itemView);
      rootView = itemView;
    }

    public void setItemType(DailyItem.DailyItemType type) {
      this.itemType = type;
      switch (type) {
        case PICTURE_ITEM:
          // The picture card wraps the whole item view and turns on its time, new-dot and
          // complete-flag options.
          pictureHolder = new PictureItemView(itemView.getContext(), itemView);
          pictureHolder.setTimeVisible(true);
          pictureHolder.setNewDot(true);
          pictureHolder.setCompleteFlag(true);
          break;
        case MONTH:
          monthHolder = new MonthTextBinder(rootView);
          break;
        case TODAY_ITEM:
          // Today cards only enable the new dot; TodayItemHolder decides whether it actually
          // shows.
          todayHolder = new TodayItemHolder(itemView.getContext(), itemView);
          todayHolder.setNewDot(true);
          break;
      }
    }

    public void bindPicture(PictureLevel picture, PageLauncher.DrawSourceExtra drawSource) {
      pictureHolder.bind(picture, drawSource);
    }

    public void bindMonth(MonthData month) {
      monthHolder.bindMonth(month);
    }

    public void bindToday(PictureLevel picture) {
      todayHolder.bind(picture, drawSourceExtra);
    }
  }
}
