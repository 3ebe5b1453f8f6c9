// Stand-in for the outside ad network's interstitial ad: there are no ads to show.
package net.appcloudbox.ads.base;

import android.app.Activity;

import net.appcloudbox.ads.common.error.AdError;

/**
 * A full-screen ad. The network here fills none, so showing one only reports a display failure.
 */
public class InterstitialAd {

    public interface Listener {
        void onAdDisplayed();

        void onAdClicked();

        void onAdClosed();

        void onAdDisplayFailed(AdError error);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(Activity activity, String scene) {
        if (listener != null) {
            listener.onAdDisplayFailed(new AdError("No ad to show"));
        }
    }

    public void release() {
        listener = null;
    }
}
