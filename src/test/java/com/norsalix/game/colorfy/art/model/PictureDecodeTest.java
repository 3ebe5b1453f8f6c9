package com.norsalix.game.colorfy.art.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.art.source.ArtProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A picture PNG decodes into cells, a palette numbered by average region size, and regions of
 * connected cells of one colour.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureDecodeTest {

    private static final int R = 0xFFE53935, G = 0xFF43A047, B = 0xFF1E88E5;
    private static final int HALF = 0x80FDD835;

    @Test
    public void pngDecodesIntoCellsPaletteNumbersAndRegions() throws Exception {
        AppTestSupport.waitForStartup();
        // red: two patches of 3 (average 3); green: one bent region of 5; blue: one line of 4
        AppTestSupport.writePicture("circle.png", new int[][]{
                {G, 0, G, R, R, R},
                {G, G, G, 0, 0, 0},
                {B, B, B, B, HALF, 0},
                {R, R, R, 0, 0, 0}});
        ArtProvider data = PictureManager.getInstance().findItem("circle.png").getPictureData();
        AppTestSupport.idleUntil(data::isLoaded);

        // pages 1..n by descending average region size, not by cell count
        List<ArtPage> pages = data.getSections();
        assertEquals(3, pages.size());
        int[] colours = {G, B, R};
        int[] counts = {5, 4, 6};
        for (int i = 0; i < 3; i++) {
            assertEquals(colours[i], pages.get(i).getId());
            assertEquals(i + 1, pages.get(i).getStep());
            assertEquals(counts[i], pages.get(i).getPoints().length);
        }
        // only opaque pixels are cells
        assertEquals(15, data.getCellCount());
        assertNull(data.getCell(4, 2));
        assertNull(data.getCell(1, 0));
        assertEquals(0, data.getColorAt(4, 2));
        assertEquals(R, data.getColorAt(0, 3));

        // a bucket fill takes the connected cells of one colour
        List<Rank> bent = data.getRegionAt(0, 0);
        assertEquals(5, bent.size());
        assertSame(bent, data.getRegionAt(2, 0));
        List<Rank> top = data.getRegionAt(5, 0);
        List<Rank> bottom = data.getRegionAt(0, 3);
        assertEquals(3, top.size());
        assertEquals(3, bottom.size());
        assertNotSame(top, bottom);
        for (Rank cell : top) {
            assertEquals(0, cell.maxRank);
        }
        assertEquals(4, data.getRegionAt(3, 2).size());
    }
}
