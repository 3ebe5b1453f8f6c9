// Stand-in for the outside ad network's interstitial loader: every load finishes with no ad.
package net.appcloudbox.ads.interstitialad;

import android.os.Handler;
import android.os.Looper;

import net.appcloudbox.ads.base.InterstitialAd;
import net.appcloudbox.ads.common.error.AdError;

import java.util.List;

/**
 * Loads interstitials for one placement. The network here has no fill, so a load ends with
 * onAdFinished and an error, posted to the main thread.
 */
public class InterstitialAdLoader {

    public interface LoadListener {
        void onAdReceived(InterstitialAdLoader loader, List<InterstitialAd> ads);

        void onAdFinished(InterstitialAdLoader loader, AdError error);
    }

    private final String placement;
    private int cap;

    InterstitialAdLoader(String placement) {
        this.placement = placement;
    }

    public void setCap(int cap) {
        this.cap = cap;
    }

    public void load(int count, final LoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFinished(InterstitialAdLoader.this, new AdError("No fill for " + placement));
                }
            }
        });
    }
}
