// Stand-in for the outside ad network's reward ad manager: it never holds an ad.
package net.appcloudbox.ads.rewardad;

import net.appcloudbox.ads.base.RewardAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Preloads and hands out reward ads; the network here fills none.
 */
public class RewardAdManager {
    private static final RewardAdManager instance = new RewardAdManager();

    public static RewardAdManager getInstance() {
        return instance;
    }

    public List<RewardAd> fetch(String placement, int count) {
        return new ArrayList<>();
    }

    public void preload(int count, String placement) {
    }

    public void recordShow(RewardAd ad, String scene) {
    }

    public int getAvailableCount(String placement) {
        return 0;
    }
}
