/*
 * Keeps the hint total in shared preferences and announces each new total as a "hint_count_change"
 * notification. Every live instance receives it, because each observes that name from construction
 * until unregister. Hints can only be added here; nothing in this class lowers the total.
 */
package com.norsalix.game.colorfy.painting.tool;

import android.content.SharedPreferences;

import com.ihs.app.framework.AppContext;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationListener;
import com.ihs.commons.utils.NotificationData;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;
import com.norsalix.game.colorfy.stats.GameStats;

public class HintCounter {
    private HintCountListener listener;
    private NotificationListener changeListener = new NotificationListener() {
        // Notifications of other types are skipped, and without a listener the count is dropped.
        @Override public void onReceive(String pType, NotificationData pData) {
            if (pType == null || !pType.equals("hint_count_change")) { return; }

            int hintCount = pData.getInt("hint_count");
            if (listener != null) {
                listener.onCountChanged(hintCount);
            }
        }
    };

    public HintCounter() {
        NotificationCenter.addObserver("hint_count_change", changeListener);
    }

    public void setListener(HintCountListener listener) {
        this.listener = listener;
    }

    public void addHints(int count) {
        GameStats.logHintsAdded(count);

        // The broadcast carries the total this call computed, so 4 stored plus 3 added writes and
        // sends 7. Mode 0 is MODE_PRIVATE, and apply writes to disk in the background.
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("picture_hint_count_file", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int countAfterAddHint = sharedPreferences.getInt("total_hint_count_key", 0) + count;
        editor.putInt("total_hint_count_key",countAfterAddHint);
        editor.apply();
        notifyCountChanged(countAfterAddHint);
    }

    private void notifyCountChanged(int count) {
        NotificationData notificationData = new NotificationData();
        notificationData.putInt("hint_count", count);
        NotificationCenter.sendNotification("hint_count_change", notificationData);
    }

    /**
     * Reads the same file and key that addHints writes.
     */
    public int getHintCount() {
        return PrefUtils.getInt("picture_hint_count_file", "total_hint_count_key", 0);
    }

    public void unregister() {
        NotificationCenter.removeObserver(changeListener);
    }

    public interface HintCountListener {
        void onCountChanged(int count);
    }
}
