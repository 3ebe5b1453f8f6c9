/*
 * Keeps a static count of red dots for My Art and posts "my_art_red_dot_changed" when that count
 * steps from 0 to 1 or from 1 to 0. The count begins at the NONE marker of -1. It mirrors the
 * database only after syncCount runs, so call syncCount before increment, decrement or hasRedDot.
 * clearNewFlags does not touch the count; it changes the red dot on the picture objects
 * themselves.
 */
package com.norsalix.game.colorfy.art;

import android.os.Handler;
import android.os.Looper;

import com.ihs.commons.notification.NotificationCenter;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.level.config.PictureDao;

import java.util.List;

public class RedDotManager {

    private static RedDotManager instance;
    /**
     * Marks a count that has not been read yet; from -1, one increment gives 0 and posts nothing.
     */
    private static int NONE = -1;
    private static int count = NONE;

    public static RedDotManager getInstance() {
        if (instance == null) {
            synchronized (RedDotManager.class) {
                if (instance == null) {
                    instance = new RedDotManager();
                }
            }
        }
        return instance;
    }

    /**
     * 从数据库中读取小红点数量
     */
    public void syncCount() {
        count = PictureDao.getInstance().getRedDotCount();
    }

    /**
     * 增加小红点数量，数量变为1时发送通知
     */
    public void increment() {
        count++;
        // A post happens only on the step from 0 to 1; going from 3 to 4 posts nothing because
        // hasRedDot was already true.
        if (count == 1) {
            notifyChanged();
        }
    }
    /**
     * 减少小红点数量，数量变为0时发送通知
     */
    public void decrement() {
        count--;
        if (count == 0) {
            notifyChanged();
        }
    }

    private void notifyChanged(){
        NotificationCenter.postNotification("my_art_red_dot_changed");
    }

    public void resetDot(){
        PictureDao.getInstance().clearRedDots();
    }

    public void clearNewFlags() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final List<PictureLevel> levels = PictureManager.getInstance().getMyArt();
                // The list is read inside the repository task. setRedDot then runs on the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (PictureLevel item : levels) {
                            item.setRedDot(false);
                        }
                    }
                });
            }
        };
        PictureManager.getInstance().execute(task);
    }

    public boolean hasRedDot(){
        // The unsynced value of -1 also counts as having no dot.
        return count>0;
    }
}
