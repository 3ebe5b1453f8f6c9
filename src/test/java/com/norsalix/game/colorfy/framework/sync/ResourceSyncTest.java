package com.norsalix.game.colorfy.framework.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.art.model.PicturePaths;
import com.norsalix.game.colorfy.framework.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: the start-up mirrors the resource folder from a resource server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ResourceSyncTest {

    @Test
    public void startDownloadsChangesAndNextStartMovesThemIn() throws Exception {
        AppTestSupport.waitForStartup();
        String res = PicturePaths.getResourceDir();
        String csv = PicturePaths.getConfigFolderName() + PicturePaths.getPictureCsvName();
        String newCsv = FileUtils.readFile(res + csv) + "newpic.png,0,1,png,newpic,0,0,0,0,40,1,flat,easy,shape,,,100\n";
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        LocalResourceServer server = new LocalResourceServer();
        server.write("Config/Level.csv", FileUtils.readFile(res + "Config/Level.csv"));
        server.write(csv, newCsv);
        server.write("Pictures/newpic.png", png.toByteArray());
        server.write("index.json", "{\"Resource\": {\"Config/Level.csv\": \"1\", \"" + csv + "\": \"2\", \"Pictures/newpic.png\": \"1\"}}");
        server.pointAppAtIt();

        // a start downloads the index and the changed files only, and keeps them for the next start
        AppTestSupport.startAgain();
        AppTestSupport.idleUntil(() -> new FolderSyncManager().getCachedFileList() != null);
        assertEquals(new HashSet<>(Arrays.asList("200 index.json", "200 " + csv, "200 Pictures/newpic.png")), new HashSet<>(server.log));
        assertFalse(new File(res + "Pictures/newpic.png").exists());

        // the next start moves them in: the changed CSV replaces the old, its new row is a picture
        AppTestSupport.startAgain();
        assertEquals(newCsv, FileUtils.readFile(res + csv));
        assertTrue(new File(res + "Pictures/newpic.png").isFile());
        assertNotNull(PictureManager.getInstance().findItem("newpic.png"));

        // nothing changed: the index comes back 304 and no file is downloaded again
        Thread.sleep(1100); // remote syncs are more than Folder_Sync_Interval (0) whole seconds apart
        server.log.clear();
        AppTestSupport.startAgain();
        AppTestSupport.idleUntil(() -> !server.log.isEmpty());
        assertEquals(Collections.singletonList("304 index.json"), server.log);

        // a server error on a changed file leaves the old files in place, and the app still starts
        server.write("index.json", "{\"Resource\": {\"" + csv + "\": \"3\"}}");
        server.failing.add(csv);
        AppTestSupport.startAgain();
        AppTestSupport.idleUntil(() -> server.log.contains("500 " + csv));
        AppTestSupport.startAgain();
        assertEquals(newCsv, FileUtils.readFile(res + csv));
        assertNotNull(PictureManager.getInstance().findItem("newpic.png"));
    }
}
