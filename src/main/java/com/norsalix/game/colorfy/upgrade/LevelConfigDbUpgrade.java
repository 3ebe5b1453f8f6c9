/*
 * An upgrade task that copies each level's unlocked picture ids from LevelConfig into the picture
 * database and stamps their obtain time. All writes happen inside one transaction on the shared
 * database. It does nothing when the recommend-not-default test flag is set. createTasks hands the
 * framework a single runnable, and getName gives the task's identifier.
 */
package com.norsalix.game.colorfy.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.norsalix.game.colorfy.data.level.config.LevelConfig;
import com.norsalix.game.colorfy.data.level.config.PictureDao;
import com.norsalix.game.colorfy.data.level.config.PixelDbHelper;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.upgrade.UpgradeTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LevelConfigDbUpgrade extends UpgradeTask {
    @Override
    protected List<Runnable> createTasks() {
        final List<Runnable> runnables = new ArrayList<>();
        runnables.add(new Runnable() {
            @Override
            public void run() {
                migrateLevels();
            }
        });
        return runnables;
    }

    @Override
    protected String getName() {
        return "LevelConfigToDBUpgrade";
    }

    private void migrateLevels() {
        // Returns before any transaction is opened, so in this case no rows are written at all.
        if (AbTestConfig.isRecommendNotDefault()) {
            return;
        }
        SQLiteDatabase db = PixelDbHelper.getInstance().database;
        // Groups the per-level saves into one transaction, so they commit together.
        db.beginTransaction();
        final Map<Integer, List<String>> levelPictureMap = LevelConfig.getUnlockedLevelPicIds();
        for (Map.Entry<Integer, List<String>> entry : levelPictureMap.entrySet()) {
            int level = entry.getKey();
            List<String> list = entry.getValue();
            PictureDao.getInstance().saveUserLevelPictureIds(list, level);
            PictureDao.getInstance().updateObtainTime(list);
        }
        // Marks the work successful before ending the transaction. Ending it without this mark
        // would roll back every save made in the loop.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
