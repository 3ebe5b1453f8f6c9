// Stand-in for the banner ad network: no banner network here, so a load always ends with no fill.
package com.talsaria.ads;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner for one placement, shown in the given container. No banner network is linked into
 * this build, so a load always ends with no fill and there is never a banner to show.
 */
public class BannerAd {
    private final String placement;
    private final FrameLayout container;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BannerAd(String placement, FrameLayout container) {
        this.placement = placement;
        this.container = container;
    }

    /**
     * Answers on the main thread, after the caller has returned.
     */
    public void loadAd(final ResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Shows the loaded banner; with nothing loaded the container stays as it is.
     */
    public void show() {
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    public interface ResultCallback {
        void onResult(boolean isSuccess);
    }
}
