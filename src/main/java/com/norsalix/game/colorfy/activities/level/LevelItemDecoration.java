/*
 * Supplies item offsets for the level grid from the same LevelItem list the fragment shows. Each
 * adapter position is mapped to a list index by subtracting the adapter's header count. Headers,
 * footers and untyped items get the default offsets, while items of types 3 and 1 get fixed
 * margins.
 */
package com.norsalix.game.colorfy.activities.level;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ihs.app.framework.AppContext;
import com.norsalix.art.coloring.color.by.number.R;

import java.util.List;

public class LevelItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Holds the list it was built with; the fragment creates a new decoration whenever it replaces
     * its list.
     */
    private List<LevelItem> items;
    private int leftSpacing;
    private int rightSpacing;
    private int topSpacing;
    private int bottomSpacing;

    private int bannerTopPadding;
    private int adTopMargin;

    public LevelItemDecoration(List<LevelItem> levelItems, int leftSpacing, int rightSpacing, int topSpacing, int bottomSpacing) {
        this.items = levelItems;
        this.leftSpacing = leftSpacing;
        this.rightSpacing = rightSpacing;
        this.topSpacing = topSpacing;
        this.bottomSpacing = bottomSpacing;

        // Both dimensions are resolved once, at construction time.
        bannerTopPadding = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.home_top_banner_padding);
        adTopMargin = AppContext.getInstance().getResources().getDimensionPixelOffset(R.dimen.home_ad_top_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int adapterPos = parent.getChildViewHolder(view).getAdapterPosition();
        // The first adapter position is handled before any header mapping, so it gets this offset
        // even when it is a header view.
        if (adapterPos == 0) {
            outRect.top = -2;
            return;
        }

        LevelMainAdapter adapter = (LevelMainAdapter) parent.getAdapter();
        int headerCount = adapter.getHeaderLayoutCount();
        if (adapterPos < headerCount) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }
        // Example: one header view and adapter position 4 give index 3. Positions past the list,
        // such as footers, fall back to the default offsets.
        int pos = adapterPos - headerCount;
        if (pos >= items.size()) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }

        LevelItem levelItem = items.get(pos);
        switch (levelItem.getItemType()) {
            case 3:
                // Only the top margin is set, so these items keep no side or bottom offsets.
                outRect.top = adTopMargin;
                break;
            case 1:
                // The column is chosen by index parity: an even index is treated as the left
                // column.
                if (isLeftColumn(levelItem)) {
                    outRect.left = 1;
                    outRect.right = -1;
                } else {
                    outRect.left = -1;
                    outRect.right = 1;
                }
                // Picture cards get small fixed pixel offsets here; the spacing values passed to
                // the constructor are not used for them.
                outRect.top = -2;
                outRect.bottom = 0;
                break;
            default:
                super.getItemOffsets(outRect, view, parent, state);
                break;
        }
    }

    private boolean isLeftColumn(LevelItem levelItem) {
        return levelItem.getIndex() % 2 == 0;
    }
}
