/*
 * Reads the stored bucket total and passes "bucket_count_change" notifications on to one listener;
 * it does not write the total itself. Observing starts in the constructor and lasts until
 * unregister is called.
 */
package com.norsalix.game.colorfy.painting.tool;

import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationListener;
import com.ihs.commons.utils.NotificationData;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;

public class BucketCounter {
    private BucketCountListener listener;
    private NotificationListener changeListener = new NotificationListener() {
        @Override public void onReceive(String pType, NotificationData pData) {
            // Other notification types are ignored, and the count is dropped if no listener has
            // been set yet.
            if (pType == null || !pType.equals("bucket_count_change")) { return; }

            int bucketCount = pData.getInt("bucket_count");
            if (listener != null) {
                listener.onCountChanged(bucketCount);
            }
        }
    };

    /**
     * Replaces any earlier listener, so only one receives counts.
     */
    public void setListener(BucketCountListener listener) {
        this.listener = listener;
    }

    public BucketCounter() {
        NotificationCenter.addObserver("bucket_count_change", changeListener);
    }

    public int getBucketCount() {
        return PrefUtils.getInt("picture_bucket_count_file", "total_bucket_count_key", 0);
    }

    public void unregister() {
        NotificationCenter.removeObserver(changeListener);
    }

    public interface BucketCountListener {
        void onCountChanged(int count);
    }
}
