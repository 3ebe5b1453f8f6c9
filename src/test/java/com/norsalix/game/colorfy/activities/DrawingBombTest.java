/*
 * Fills a 9 x 9 picture with three colours in diagonal stripes and stores one bomb, then opens the
 * drawing screen. The bomb is armed, and a tap on the centre cell must fill the bomb's shape with
 * each cell's own colour and nothing else. The stock then falls to zero and the label turns to
 * "Ad". A second tap on the bomb, with no reward ad to show, must show the not-available tip and
 * leave the stock at zero.
 */
package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.activities.DrawingScreen.BLUE;
import static com.norsalix.game.colorfy.activities.DrawingScreen.GREEN;
import static com.norsalix.game.colorfy.activities.DrawingScreen.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.painting.PropManager;
import com.norsalix.game.colorfy.painting.tool.BombCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: a bomb in stock paints its shape of cells, each its own colour; at zero no ad means no bomb. */
@RunWith(RobolectricTestRunner.class)
public class DrawingBombTest {

    @Test
    public void bombPaintsItsShapeThenAtZeroTellsThatNoAdIsReady() throws Exception {
        AppTestSupport.waitForStartup();
        int[] colours = {RED, GREEN, BLUE};
        // colours[(x + y) % 3] gives every cell a colour different from its left, right, upper and
        // lower neighbours. For example, cell (1,4) gives 5 % 3 = 2, which is BLUE, so a fill that
        // spread by colour would show in the check below.
        int[][] rows = new int[9][9];
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                rows[y][x] = colours[(x + y) % 3];
            }
        }
        AppTestSupport.writePicture("circle.png", rows);
        // one bomb earned earlier
        BombCounter earned = new BombCounter();
        earned.addBombs(1);
        earned.unregister();
        DrawingScreen screen = DrawingScreen.open("circle.png");
        View bomb = screen.activity.findViewById(R.id.prop_bomb_view);
        TextView count = bomb.findViewById(R.id.tv_number);
        assertTrue(bomb.isShown());
        assertEquals("1", count.getText().toString());

        // the bomb, a frame, then a tap in the middle: the 5 x 5 square and the four tips 3 cells out
        tap(bomb);
        // A frame is drawn between arming the bomb and tapping the cell.
        screen.frame();
        ArtProvider picture = screen.coloringView().getCurrentPen().getColorMap();
        screen.tap(4, 4);
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                int dx = Math.abs(x - 4);
                int dy = Math.abs(y - 4);
                // The 5 x 5 square gives 25 cells and the four tips give 4 more, 29 in all. Every
                // other cell must still have fill colour 0.
                boolean hit = (dx <= 2 && dy <= 2) || (dx == 0 && dy == 3) || (dy == 0 && dx == 3);
                assertEquals("cell " + x + "," + y, hit ? rows[y][x] : 0, picture.getFillColorAt(x, y));
            }
        }
        // Cell (1,4) is the left tip, three cells out, and the rendered frame must show its own
        // colour, rows[4][1], which is BLUE.
        assertEquals(rows[4][1], screen.colourOf(screen.frame(), 1, 4));
        assertEquals(0, PropManager.getTotalBombCount());
        assertEquals(1, PropManager.getTotalBombUsedCount());
        // With none left, the label shows "Ad" in place of a count.
        assertEquals("Ad", count.getText().toString());

        // at zero the bomb asks for a reward ad; with none the user is told and gets no bomb
        tap(bomb);
        TextView tips = screen.activity.findViewById(R.id.drawing_tips_text);
        assertTrue(tips.isShown());
        // The tip text is compared word for word, spacing included.
        assertEquals("AD is not available,please try again later", tips.getText().toString());
        assertEquals(0, PropManager.getTotalBombCount());
        assertEquals("Ad", count.getText().toString());
    }

    /**
     * Sends a real down and up touch pair at (10,10) inside the view, 10 ms apart, rather than
     * calling performClick, then moves the clock 100 ms so the work the tap posts can run.
     */
    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        AppTestSupport.advance(100);
    }
}
