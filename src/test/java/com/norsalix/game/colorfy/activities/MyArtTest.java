/*
 * Follows one picture from the home list into painting and back. It writes a two-cell picture for
 * the first tile, clicks the tile, drives DrawingScreen over the started intent, then restarts
 * home and waits for the MINE list to show one row with its image. hasDot judges the tab's red dot
 * from its background. The MINE row is then clicked to check that it reopens DrawingActivity with
 * the same PICTURE_ID, and switching back to HOME clears the dot.
 */
package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.activities.DrawingScreen.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.activities.level.LevelMainAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J4: a picture the user started shows on the MINE page, whose tab has a red dot until opened. */
@RunWith(RobolectricTestRunner.class)
public class MyArtTest {

    @Test
    public void startedPictureShowsOnMinePage() throws Exception {
        ActivityController<MainActivity> controller = AppTestSupport.startHome();
        MainActivity home = controller.get();
        TabLayout tabs = home.findViewById(R.id.main_tab_layout);
        ImageView dot = tabs.getTabAt(1).getCustomView().findViewById(R.id.red_dot);
        RecyclerView mine = home.findViewById(R.id.my_art_recycle_view);
        // Before any painting the dot is off and MINE lists nothing.
        assertFalse(hasDot(dot));
        assertEquals(0, mine.getChildCount());

        // paints one of the two cells of the first tile's picture and goes back home
        View tile = AppTestSupport.levelTiles(home).get(0);
        RecyclerView list = home.findViewById(R.id.refresh_main_recycle_view);
        String id = ((LevelMainAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(tile)).getPicture().getImagePath();
        // Two cells mean a single tap leaves the picture started but unfinished, so it reopens for
        // painting rather than for replay.
        AppTestSupport.writePicture(id, new int[][]{{RED, RED}});
        tile.performClick();
        // Home is paused and stopped as it would be behind the drawing screen, so the later
        // restart and resume run its return-to-front path.
        controller.pause().stop();
        DrawingScreen drawing = DrawingScreen.start(shadowOf(home).getNextStartedActivity());
        drawing.tap(0, 0);
        drawing.leave();
        controller.restart().resume();
        // Waits for both the row and its loaded drawable, since the row can be laid out before its
        // image arrives.
        AppTestSupport.idleUntil(() -> mine.getChildCount() == 1
                && ((ImageView) mine.getChildAt(0).findViewById(R.id.picture_item_bg)).getDrawable() != null);
        assertTrue(hasDot(dot));

        // on the MINE page the picture opens again; back on HOME the dot is gone
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        AppTestSupport.advance(1000);
        mine.getChildAt(0).performClick();
        Intent reopened = shadowOf(home).getNextStartedActivity();
        assertEquals(DrawingActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(id, reopened.getStringExtra("PICTURE_ID"));
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        AppTestSupport.advance(1000);
        // Drained so the work started by the tab switch finishes before the dot is checked.
        AppTestSupport.drainDbThread();
        assertFalse(hasDot(dot));
    }

    /**
     * The dot counts as shown when it has a background other than a ColorDrawable of colour 0; a
     * null background also means off.
     */
    private static boolean hasDot(ImageView dot) {
        Drawable background = dot.getBackground();
        return background != null && !(background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == 0);
    }
}
