/*
 * Listens for the "picture_init_finished" notification, lets the start-up run to its end, then
 * checks the bundled picture CSV against PictureManager. Every CSV id must resolve to an item.
 * Every picture in the level-up CSV must carry level 1 when its level column is "1", else 0.
 */
package com.norsalix.game.colorfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ihs.commons.notification.NotificationCenter;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.art.model.PicturePaths;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.framework.utils.FileUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1 (start-up): the application loads the bundled pictures and says so. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startupLoadsEveryBundledPictureWithItsLevel() throws Exception {
        AtomicBoolean finished = new AtomicBoolean();
        // Registered before waitForStartup runs the main looper, and expected to have fired by the
        // time it returns.
        NotificationCenter.addObserver("picture_init_finished", (name, data) -> finished.set(true));

        AppTestSupport.waitForStartup();

        assertTrue(finished.get());
        assertTrue(PictureManager.getInstance().isInitialized());
        List<Map<String, String>> rows = FileUtils.readCsv(PicturePaths.getPictureCsvPath());
        // Guards the loop below against passing on an empty or unread CSV.
        assertTrue(rows.size() >= 10);
        for (Map<String, String> row : rows) {
            // The id is the failure message, so a failure names the picture that was not loaded.
            assertNotNull(row.get("id"), PictureManager.getInstance().findItem(row.get("id")));
        }
        // the first level's pictures are unlocked at level 1, the later ones not yet
        for (Map<String, String> row : FileUtils.readCsv(PicturePaths.getLevelUpUnlockCsvPath())) {
            PictureLevel picture = PictureManager.getInstance().findItem(row.get("id"));
            // Any level other than "1", including a missing column, expects 0.
            int expected = "1".equals(row.get("level")) ? 1 : 0;
            assertEquals(row.get("id"), expected, picture.getLevel());
        }
    }
}
