/*
 * Paints a 3×3 picture the way the pens do, then saves and releases it. It then reloads every
 * picture through PictureManager.refresh and checks that each cell's fill colour, the cell order
 * from getCells, the painted counts and the rendered bitmap match what was there before the save.
 * The test waits on the sequence file's length because the save completes in the background. It
 * also drains the database thread so the reloaded PictureLevel is a new object.
 */
package com.norsalix.game.colorfy.art.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;

import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.data.PictureLevel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6 (data): painted and erased cells come back as they were when the picture is loaded again. */
@RunWith(RobolectricTestRunner.class)
public class PictureSaveTest {

    private static final int R = 0xFFE53935, G = 0xFF43A047;

    @Test
    public void paintedCellsComeBackAfterRestartAndErasedStayErased() throws Exception {
        AppTestSupport.waitForStartup();
        // Columns are x and rows are y, so red is (0,0),(1,0),(0,1),(0,2) and green is
        // (2,0),(2,1),(2,2),(1,2), four cells joined by their sides; (1,1) is transparent and not
        // a cell.
        AppTestSupport.writePicture("circle.png", new int[][]{
                {R, R, G},
                {R, 0, G},
                {R, G, G}});
        PictureLevel picture = PictureManager.getInstance().findItem("circle.png");
        ArtProvider data = picture.getPictureData();
        AppTestSupport.idleUntil(data::isLoaded);

        // as the pens do: single cells, a bucket fill, then the eraser on one painted cell
        data.setCell(0, 0, R);
        data.setCell(1, 0, R);
        List<Rank> green = data.getRegionAt(2, 0);
        // The bucket fill paints all four green cells in one setPoints call, which is why
        // getPaintedCount(G) is 4 after the reload.
        data.setPoints(green, green.get(0).getCurrentRank());
        // Erasing sets (1,0) back to 0, leaving one painted red cell: 1 red + 4 green gives the
        // painted count of 5 checked below.
        data.setCell(1, 0, 0);
        int[][] before = colours(data);
        List<String> order = order(data);

        // leaving the drawing screen: onStop saves, onDestroy releases
        data.save();
        data.release();
        File sequence = new File(PicturePaths.getSequenceFilePath(picture));
        // The wait ends only once the file holds 8 bytes for each entry of getCells(), so the
        // reload below cannot read a half-written file.
        AppTestSupport.idleUntil(() -> sequence.length() == 8L * order.size());

        // a restart reloads the pictures from the database and their cells from the files
        PictureManager.getInstance().refresh();
        AppTestSupport.drainDbThread();
        PictureLevel reloaded = PictureManager.getInstance().findItem("circle.png");
        // A new object shows the cells below were loaded again and not kept from the first
        // PictureLevel's memory.
        assertNotSame(picture, reloaded);
        ArtProvider again = reloaded.getPictureData();
        AppTestSupport.idleUntil(again::isLoaded);

        int[][] after = colours(again);
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                // The message names the cell as x,y, so a failure points at the cell that did not
                // come back.
                assertEquals(x + "," + y, before[x][y], after[x][y]);
            }
        }
        assertEquals(0, after[1][0]);
        assertEquals(order, order(again));
        assertEquals(5, again.getPaintedCount());
        assertEquals(1, again.getPaintedCount(R));
        assertEquals(4, again.getPaintedCount(G));
        Bitmap shown = again.getImage();
        assertEquals(R, shown.getPixel(0, 0));
        // (1,0) was painted red and then erased, so the reloaded image shows it as 0, not red.
        assertEquals(0, shown.getPixel(1, 0));
        assertEquals(G, shown.getPixel(1, 2));
    }

    private static int[][] colours(ArtProvider data) {
        int[][] c = new int[3][3];
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                c[x][y] = data.getFillColorAt(x, y);
            }
        }
        return c;
    }

    private static List<String> order(ArtProvider data) {
        List<String> list = new ArrayList<>();
        for (Rank cell : data.getCells()) {
            list.add(cell.minRank + "," + cell.maxRank);
        }
        return list;
    }
}
