package com.norsalix.game.colorfy.levelup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ihs.commons.notification.NotificationCenter;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.level.config.PictureDao;
import com.norsalix.game.colorfy.framework.progress.GameProgress;
import com.norsalix.game.colorfy.painting.PropManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J7 (data): finished pictures grant EXP; a level rise is announced and unlocks pictures, and the
 * bomb once its level is reached.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelUpTest {

    private static final int R = 0xFFE53935;

    @Test
    public void finishingPicturesRaisesTheLevelAndUnlocksItsPictures() throws Exception {
        List<String> levelUps = new ArrayList<>();
        NotificationCenter.addObserver("user_level_up", (name, data) -> levelUps.add(
                data.getInt("level_up_old_level") + ">" + data.getInt("level_up_new_level")));
        AppTestSupport.waitForStartup();
        List<PictureLevel> levelOne = PictureDao.getInstance().getPicturesByLevel(1);
        assertTrue(levelOne.size() >= 4);
        assertEquals(1, GameProgress.Instance.getLevel());

        // Level_Common.csv: a level-1 picture gives 100, level 1 needs 300
        String[] ids = {"circle.png", "square.png", "heart.png"};
        for (int i = 0; i < ids.length; i++) {
            finish(ids[i]);
            assertEquals(100, GameProgress.Instance.getEarnedExp());
            assertEquals(i < 2 ? 1 : 2, GameProgress.Instance.getLevel());
        }
        assertEquals(List.of("1>2"), levelUps);

        // level 2 gets its pic_number (3) pictures, new ones, stored with their level
        AppTestSupport.drainDbThread();
        List<PictureLevel> levelTwo = PictureDao.getInstance().getPicturesByLevel(2);
        assertEquals(3, levelTwo.size());
        for (PictureLevel picture : levelTwo) {
            assertFalse(picture.getImagePath(), levelOne.contains(picture));
            assertEquals(2, picture.getLevel());
            assertTrue(picture.isObtained());
        }

        // the bomb, unlocked at level 2 (bomb_unlock_level), stays unlocked on the levels after it
        assertTrue(PropManager.isBombUnlocked());
        finish("diamond.png");
        for (PictureLevel picture : levelTwo) {
            finish(picture.getImagePath());
        }
        assertEquals(3, GameProgress.Instance.getLevel());
        assertTrue(PropManager.isBombUnlocked());
    }

    /** Paints a two-cell picture to the end, as the pen does. */
    private static void finish(String id) throws Exception {
        AppTestSupport.writePicture(id, new int[][]{{R, R}});
        PictureLevel picture = PictureManager.getInstance().findItem(id);
        ArtProvider data = picture.getPictureData();
        AppTestSupport.idleUntil(data::isLoaded);
        data.setCell(0, 0, R);
        assertFalse(picture.isFinished());
        data.setCell(1, 0, R);
        assertTrue(picture.isFinished());
    }
}
