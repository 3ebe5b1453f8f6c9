/*
 * Binds one level item to a row view. The constructor looks up the title and exp text views once.
 * Each bind call then writes the item's title, and its exp value formatted through the localized
 * "%s EXP" pattern.
 */
package com.norsalix.game.colorfy.activities.level;

import android.view.View;
import android.widget.TextView;

import com.talsaria.localization.Localization;
import com.norsalix.art.coloring.color.by.number.R;

public class LevelInfoHolder {

    private View rootView;
    private TextView titleText;
    private TextView levelNewText;
    private LevelItem levelItem;

    public LevelInfoHolder(View rootView) {
        this.rootView = rootView;
        findViews();
    }

    private void findViews() {
        this.titleText = rootView.findViewById(R.id.tv);
        this.levelNewText = rootView.findViewById(R.id.level_new);
    }

    /**
     * Can be called again with another item. The cached views are reused, so only their texts
     * change.
     */
    public void bind(LevelItem levelItem) {
        this.levelItem = levelItem;
        bindTitle();
        bindLevelNew();
    }

    private void bindTitle() {
        titleText.setText(levelItem.getTitle());
    }

    private void bindLevelNew() {
        levelNewText.setText(String.format(Localization.getInstance().getString("200032", "%s EXP"), levelItem.getExp()));
    }
}
