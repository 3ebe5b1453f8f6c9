/*
 * Paints two blue cells on an 8 by 6 picture, leaves by the back button, waits for the save to
 * reach disk, then reopens the picture. The painted cells must show blue, and a blue cell never
 * tapped must keep its unpainted look. Waiting on the sequence file's length keeps the reopen from
 * racing the asynchronous save.
 */
package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.activities.DrawingScreen.BLUE;
import static com.norsalix.game.colorfy.activities.DrawingScreen.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.art.model.PicturePaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6: leaving the drawing screen saves; opening the picture again shows the painted cells. */
@RunWith(RobolectricTestRunner.class)
public class DrawingSaveTest {

    @Test
    public void paintedCellsShowAgainAfterLeavingAndReopening() throws Exception {
        AppTestSupport.waitForStartup();
        int[] row = {BLUE, BLUE, BLUE, BLUE, BLUE, RED, RED, RED};
        AppTestSupport.writePicture("square.png", new int[][]{row, row, row, row, row, row});
        DrawingScreen screen = DrawingScreen.open("square.png");
        // Cell (2,1) is blue but never tapped; its unpainted look is the reference after
        // reopening.
        int grey = screen.colourOf(screen.frame(), 2, 1);
        screen.tap(0, 0);
        screen.tap(3, 5);
        screen.leave();
        assertTrue(screen.activity.isFinishing());

        // the save ends with the painted cells' coordinates: two ints a cell
        File cells = new File(PicturePaths.getSequenceFilePath(PictureManager.getInstance().findItem("square.png")));
        // Two cells, two ints each, four bytes an int: 2 × 2 × 4 = 16 bytes.
        AppTestSupport.idleUntil(() -> cells.length() == 16);
        screen = DrawingScreen.open("square.png");
        Bitmap frame = screen.frame();
        assertEquals(BLUE, screen.colourOf(frame, 0, 0));
        assertEquals(BLUE, screen.colourOf(frame, 3, 5));
        assertEquals(grey, screen.colourOf(frame, 2, 1));
    }
}
