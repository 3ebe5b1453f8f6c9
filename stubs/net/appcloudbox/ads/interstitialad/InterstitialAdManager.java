// Stand-in for the outside ad network's interstitial manager: it never holds an ad.
package net.appcloudbox.ads.interstitialad;

import net.appcloudbox.ads.base.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates loaders and hands out loaded interstitials; none are ever loaded here.
 */
public class InterstitialAdManager {
    private static final InterstitialAdManager instance = new InterstitialAdManager();

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    public InterstitialAdLoader createLoader(String placement) {
        return new InterstitialAdLoader(placement);
    }

    public List<InterstitialAd> fetch(String placement, int count) {
        return new ArrayList<>();
    }
}
