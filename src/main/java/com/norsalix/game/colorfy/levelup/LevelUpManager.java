/*
 * Gives picture levels to the user in three cases: a level 1 batch when no level pictures exist, a
 * batch on a daily login that qualifies, and a call to RecommendSource.getLevelUpPictures for each
 * level passed on a level-up. The singleton's constructor subscribes to "user_level_up", whose
 * data carries the old and new level, so listening starts with the first getInstance call. Saves
 * go through saveLevels, which writes to PictureDao, sets each picture's level and then fires the
 * TaskQueue listeners. saveLevelsAndSync also sets the open reason through PictureManager.
 */
package com.norsalix.game.colorfy.levelup;

import com.ihs.commons.utils.NotificationData;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationListener;
import com.norsalix.game.colorfy.data.DailyLoginTracker;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.level.config.LevelConfig;
import com.norsalix.game.colorfy.data.level.config.PictureDao;
import com.norsalix.game.colorfy.recommend.RecommendSource;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.progress.GameProgress;
import com.norsalix.game.colorfy.framework.utils.TaskQueue;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * @desc: 用户升级时，为升级经过的每个关卡派发推荐图片。
 */

public class LevelUpManager{
    private static LevelUpManager instance;

    /**
     * 用户升级
     */
    private NotificationListener listener = new NotificationListener() {
        @Override
        public void onReceive(String notification, NotificationData data) {
            int oldLevel = data.getInt("level_up_old_level");
            int newLevel = data.getInt("level_up_new_level");
            LevelUpManager.this.onLevelUp(oldLevel,newLevel);
        }
    };

    /**
     * 关卡图片保存后通知监听者
     */
    private TaskQueue updateNotifier = new TaskQueue();

    public static LevelUpManager getInstance() {
        if (instance == null) {
            synchronized (LevelUpManager.class) {
                if (instance == null) {
                    instance = new LevelUpManager();
                }
            }
        }
        return instance;
    }

    private LevelUpManager() {
        NotificationCenter.addObserver("user_level_up", this.listener);
    }


    public void applyDefaultLevel() {
        // Runs only when no level pictures exist yet; the level 1 ids from PictureDao become
        // items, which are saved at level 1 with reason CONFIG.
        if (PictureManager.getInstance().countLevelPictures() <= 0) {
            List<String> pictures = PictureDao.getInstance().getLevelPicIds(1);
            List<PictureLevel> list = PictureManager.getInstance().findItems(pictures);
            this.saveLevelsAndSync(list, 1, PictureLevel.OpenReason.CONFIG);
        }
    }

    public void onLogin() {
        // Returns early unless DailyLoginTracker allows a send; recordPictureSent runs after
        // saving, so an exception while saving leaves the send unrecorded.
        if (!DailyLoginTracker.shouldSendPicture()) {
            return;
        }
        // AbTestConfig.getLoginNum sets how many start pictures are requested; they are saved at
        // the user's current level.
        List<PictureLevel> login = RecommendSource.getStartPictures(AbTestConfig.getLoginNum(), PictureLevel.OpenReason.LOGIN);
        saveLevelsAndSync(login, GameProgress.Instance.getCurrentLevel(), PictureLevel.OpenReason.LOGIN);
        DailyLoginTracker.recordPictureSent();
    }

    public LinkedHashMap<Integer, List<PictureLevel>> getLevelMap() {
        return PictureDao.getInstance().getLevelPictureMap();
    }

    public List<PictureLevel> getLevel(int level) {
        return PictureDao.getInstance().getPicturesByLevel(level);
    }

    public void saveLevels(List<PictureLevel> list, int level) {
        // The DAO receives the items before their level is set. Listeners are notified last,
        // after both.
        PictureDao.getInstance().saveUserLevelPictures(list, level);
        for (PictureLevel item : list) {
            item.setLevel(level);
        }
        updateNotifier.notifyListeners();
    }

    public void addListener(TaskQueue.TaskListener listener) {
        this.updateNotifier.addListener(listener);
    }

    public void removeListener(TaskQueue.TaskListener listener) {
        this.updateNotifier.removeListener(listener);
    }

    public void saveLevelsAndSync(List<PictureLevel> list, int level, PictureLevel.OpenReason reason) {
        saveLevels(list, level);
        // This runs after saveLevels, so listeners are notified before the open reason is set.
        PictureManager.getInstance().setOpenReason(list, reason);
    }

    /**
     * 升级预加载资源
     *
     * @param oldLevel 升级之前的等级
     * @param newLevel 升级之后的等级
     */
    public void onLevelUp(int oldLevel, int newLevel) {
        preloadLevels(oldLevel, newLevel);
    }

    /**
     * 预加载资源：如果用户升级前跳过了一些Level，使用队列加载升级经过的各Level的资源。(比如：用户从9升级到了10，从9升级到了11) {@link #onLevelUp}
     *
     * @param oldLevel 升级前的level
     * @param newLevel 升级后的level
     */
    private void preloadLevels(final int oldLevel, final int newLevel) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The loop starts after oldLevel, so each newly reached level is handled once:
                // going from 9 to 11 handles 10 and 11, and equal levels do nothing.
                for (int i = oldLevel + 1; i <= newLevel; i++) {
                    // LevelConfig gives the number of pictures asked for at each level.
                    int number = LevelConfig.getPicNumber(i);
                    RecommendSource.getLevelUpPictures(i, number);
                }
            }
        };
        // The loop runs inside PictureManager.execute, not in the notification callback.
        PictureManager.getInstance().execute(task);
    }
}
