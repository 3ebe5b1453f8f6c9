/*
 * Stores the player's bomb total in shared preferences and broadcasts each new total through
 * NotificationCenter as "bomb_count_change". Every instance observes that name from construction
 * until unregister is called, so a change made through any counter reaches the listener of each
 * live one. Adding and using bombs both log to GameStats, write the new value with apply, and then
 * broadcast it.
 */
package com.norsalix.game.colorfy.painting.tool;

import android.content.SharedPreferences;

import com.ihs.app.framework.AppContext;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationListener;
import com.ihs.commons.utils.NotificationData;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;
import com.norsalix.game.colorfy.stats.GameStats;

public class BombCounter {
    private BombCountListener listener;
    /**
     * Other notification types are ignored, and the count is dropped when no listener is set.
     */
    private NotificationListener changeListener = new NotificationListener() {
        @Override public void onReceive(String pType, NotificationData pData) {
            if (pType == null || !pType.equals("bomb_count_change")) { return; }

            int bombCount = pData.getInt("bomb_count");
            if (listener != null) {
                listener.onCountChanged(bombCount);
            }
        }
    };

    public void setListener(BombCountListener listener) {
        this.listener = listener;
    }
    public void addBombs(int count) {
        GameStats.logBombsAdded(count);
        // Mode 0 is MODE_PRIVATE. apply updates the in-memory values at once and writes to disk in
        // the background.
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("picture_bomb_count_file", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A negative count lowers the total; for example, 5 plus -2 stores 3.
        int countAfterAddBomb = sharedPreferences.getInt("total_bomb_count_key", 0) + count;
        editor.putInt("total_bomb_count_key", countAfterAddBomb);
        editor.apply();
        notifyCountChanged(countAfterAddBomb);
    }

    public void useBomb() {
        GameStats.logBombUsed();

        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("picture_bomb_count_file", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // There is no lower bound, so using a bomb with a stored total of 0 saves -1. The lifetime
        // used count rises by one on every call.
        int countAfterUseBomb = sharedPreferences.getInt("total_bomb_count_key", 0) - 1;
        editor.putInt("total_bomb_count_key", countAfterUseBomb);
        editor.putInt("total_bomb_used_count", sharedPreferences.getInt("total_bomb_used_count", 0) + 1);
        editor.apply();
        notifyCountChanged(countAfterUseBomb);
    }

    private void notifyCountChanged(int count) {
        NotificationData notificationData = new NotificationData();
        notificationData.putInt("bomb_count", count);
        NotificationCenter.sendNotification("bomb_count_change", notificationData);
    }

    public BombCounter() {
        NotificationCenter.addObserver("bomb_count_change", changeListener);
    }

    public int getBombCount() {
        return PrefUtils.getInt("picture_bomb_count_file", "total_bomb_count_key", 0);
    }

    public void unregister() {
        NotificationCenter.removeObserver(changeListener);
    }

    public interface BombCountListener {
        void onCountChanged(int count);
    }
}
