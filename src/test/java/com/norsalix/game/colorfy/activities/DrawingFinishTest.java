/*
 * Drives the finish path from the home screen. It rewrites the first level tile's picture as a
 * four-cell strip, opens the drawing screen through that tile's own click, paints every cell, then
 * checks the completion view and the way back home. Home's controller is paused and stopped while
 * the drawing screen runs, and is restarted only after the drawing activity is destroyed, so
 * home's resume comes after the drawing screen has closed.
 */
package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.activities.DrawingScreen.BLUE;
import static com.norsalix.game.colorfy.activities.DrawingScreen.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.activities.level.LevelCompleteView;
import com.norsalix.game.colorfy.activities.level.LevelMainAdapter;
import com.norsalix.game.colorfy.data.PictureLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J7 (screen): the last cell finishes the picture; the completion view's OK returns home. */
@RunWith(RobolectricTestRunner.class)
public class DrawingFinishTest {

    @Test
    public void lastCellShowsTheCompletionViewAndOkReturnsHome() throws Exception {
        AppTestSupport.waitForStartup();
        ActivityController<MainActivity> controller = AppTestSupport.startHome();
        MainActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.refresh_main_recycle_view);
        View tile = AppTestSupport.levelTiles(home).get(0);
        // The tile's adapter position leads to its PictureLevel, so the picture written next is
        // the very one the tile's click opens.
        PictureLevel picture = ((LevelMainAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(tile)).getPicture();
        // One row of four cells: (0,0) to (2,0) blue and (3,0) red, so the picture counts as
        // finished only once all four are painted.
        AppTestSupport.writePicture(picture.getImagePath(), new int[][]{{BLUE, BLUE, BLUE, RED}});
        tile.performClick();
        // Home is stopped before the drawing activity starts, as when the new screen covers it.
        controller.pause().stop();
        DrawingScreen drawing = DrawingScreen.start(shadowOf(home).getNextStartedActivity());

        // The drag paints the three blue cells; once blue is done, red becomes the current colour,
        // so the tap on (3,0) paints the last cell.
        drawing.longPressDrag(new int[]{0, 0}, new int[]{2, 0});
        drawing.tap(3, 0);
        assertTrue(picture.isFinished());

        // the completion view: the EXP gained (100 a picture) and the level bar (300 to level 2)
        View complete = drawing.activity.findViewById(R.id.frame_complete);
        // The completion view shows after a delay; 5 s of clock covers it.
        AppTestSupport.advance(5000);
        assertEquals(View.VISIBLE, complete.getVisibility());
        assertEquals(View.GONE, drawing.activity.findViewById(R.id.root_container).getVisibility());
        LevelCompleteView view = (LevelCompleteView) ((ViewGroup) complete).getChildAt(0);
        assertEquals("Earn 100 EXP ", text(view, R.id.tv_earn));
        assertEquals("Lv. 1", text(view, R.id.tv_level));
        ProgressBar bar = view.findViewById(R.id.progress_exp);
        // 100 EXP gained of the 300 needed for level 2 gives progress 100 and max 300.
        assertEquals(100, bar.getProgress());
        assertEquals(300, bar.getMax());
        View ok = view.findViewById(R.id.btn);
        assertTrue(ok.isShown());

        // OK returns home, where the picture is finished and on MINE
        ok.performClick();
        AppTestSupport.advance(100);
        assertTrue(drawing.activity.isFinishing());
        // The finished drawing activity is torn down before home restarts, so home's resume reads
        // the finished state.
        drawing.controller.pause().stop().destroy();
        controller.restart().resume();
        RecyclerView mine = home.findViewById(R.id.my_art_recycle_view);
        // The MINE list fills asynchronously; one child is the one finished picture.
        AppTestSupport.idleUntil(() -> mine.getChildCount() == 1);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.picture_item_badge).getVisibility());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
