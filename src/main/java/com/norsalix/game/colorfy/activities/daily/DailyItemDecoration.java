/*
 * Adjusts spacing around picture cells in the daily grid and leaves month and today rows at the
 * default offsets. It maps each child's adapter position, minus any header views, onto the same
 * row list the fragment built.
 */
package com.norsalix.game.colorfy.activities.daily;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norsalix.game.colorfy.framework.utils.DisplayUtils;

import java.util.List;

public class DailyItemDecoration extends RecyclerView.ItemDecoration {
  private int leftSpacing;
  private int topSpacing;
  private int rightSpacing;
  private int bottomSpacing;
  private List<DailyItem> items;
  private final int edgeSpacing = (int) DisplayUtils.dpToPx(40);

  public DailyItemDecoration(List<DailyItem> items, int left, int top, int right, int bottom) {
    this.items = items;
    leftSpacing = left;
    topSpacing = top;
    rightSpacing = right;
    bottomSpacing = bottom;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // A view being removed reports -1, which is below any header count and so gets the default
    // offsets.
    int position = parent.getChildViewHolder(view).getAdapterPosition();
    DailyAdapter adapter = (DailyAdapter) parent.getAdapter();
    int headerCount = adapter.getHeaderLayoutCount();
    if (position < headerCount) {
      super.getItemOffsets(outRect, view, parent, state);
      return;
    }
    int dataPosition = position - headerCount;
    if (dataPosition >= items.size()) {
      super.getItemOffsets(outRect, view, parent, state);
      return;
    }
    // Left-column cells get 1 px on the left and -1 on the right, right-column cells the reverse,
    // and both get -2 on top. The last row also gets 40 dp below it: with 10 rows, index 9
    // qualifies, and index 8 does too if it is a left cell.
    switch (items.get(dataPosition).getType()) {
      case PICTURE_ITEM:
        boolean left = isEvenColumn(items.get(dataPosition));
        if (left) {
          outRect.left = 1;
          outRect.right = -1;
        }else {
          outRect.left = -1;
          outRect.right = 1;
        }
        outRect.top = -2;
        outRect.bottom = 0;
        if (dataPosition == items.size() - 1 || (dataPosition == items.size() - 2 && left)) {
          outRect.bottom = edgeSpacing;
        }
        break;
      default:
        super.getItemOffsets(outRect, view, parent, state);
    }
  }

  /**
   * Uses the per-month index, so column parity stays correct after each full-width header.
   */
  private boolean isEvenColumn(DailyItem dailyItem) {
    return dailyItem.getIndex() % 2 == 0;
  }
}
