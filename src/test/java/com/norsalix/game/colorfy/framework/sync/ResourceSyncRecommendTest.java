package com.norsalix.game.colorfy.framework.sync;

import static org.junit.Assert.assertEquals;

import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.recommend.RecommendSource;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: a synced change to the random set's CSV rebuilds that recommend set, if it can be stored. */
@RunWith(RobolectricTestRunner.class)
public class ResourceSyncRecommendTest {

    @Test
    public void syncedRandomCsvRebuildsTheRandomSet() throws Exception {
        AppTestSupport.waitForStartup();
        LocalResourceServer server = new LocalResourceServer();
        // two level-3 pictures, outside the bundled set, so no login award has taken them yet
        server.write("Config/random.csv", "id\nring.png\narrow.png\n");
        server.write("index.json", "{\"Resource\": {\"Config/random.csv\": \"2\"}}");
        server.pointAppAtIt();

        AppTestSupport.startAgain();
        AppTestSupport.idleUntil(() -> new FolderSyncManager().getCachedFileList() != null);
        AppTestSupport.startAgain();
        assertEquals(new HashSet<>(Arrays.asList("ring.png", "arrow.png")), recommended());

        // a CSV listing a picture twice cannot be stored: the start goes on and the set stays
        server.write("Config/random.csv", "id\nplus.png\nplus.png\n");
        server.write("index.json", "{\"Resource\": {\"Config/random.csv\": \"3\"}}");
        Thread.sleep(1100); // remote syncs are more than Folder_Sync_Interval (0) whole seconds apart
        AppTestSupport.startAgain();
        AppTestSupport.idleUntil(() -> new FolderSyncManager().getCachedFileList() != null);
        AppTestSupport.startAgain();
        assertEquals(new HashSet<>(Arrays.asList("ring.png", "arrow.png")), recommended());
    }

    private static Set<String> recommended() {
        Set<String> ids = new HashSet<>();
        for (PictureLevel picture : RecommendSource.getRecommendedPictures(20)) {
            ids.add(picture.getImagePath());
        }
        return ids;
    }
}
