/*
 * Shows interstitial and reward ads from the ad SDK, checks each request against the scene
 * settings in AdConfig, and records analytics before and after. Interstitials go through one of
 * two routes: an AdPresenter instance, which loads one ad asynchronously via loadAndShow and may
 * show it later with showLoadedAd, or the static showInterstitial, which shows an ad fetched at
 * once. Static fields shared by all routes hold the last interstitial and reward times used for
 * cool-downs, whether a fullscreen ad is up, and lastResult, which logFullscreenShow reads two
 * seconds after each attempt. Daily will-show and did-show counters live in preferences under keys
 * ending with the login day count.
 */
package com.talsaria.ads;

import android.app.Activity;
import android.os.Handler;

import com.talsaria.analytics.Analytics;
import com.talsaria.analytics.EventLogger;
import com.talsaria.analytics.LoginTimeUtil;
import com.ihs.app.analytics.EventTracker;
import com.ihs.commons.log.Logger;
import com.norsalix.game.colorfy.PixelApplication;
import com.norsalix.game.colorfy.stats.GameStats;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.appcloudbox.ads.base.InterstitialAd;
import net.appcloudbox.ads.base.RewardAd;
import net.appcloudbox.ads.common.error.AdError;
import net.appcloudbox.ads.interstitialad.InterstitialAdLoader;
import net.appcloudbox.ads.interstitialad.InterstitialAdManager;
import net.appcloudbox.ads.rewardad.RewardAdManager;

public class AdPresenter {

    String placement;
    String source;
    /**
     * When true, an ad is shown as soon as it arrives; when false, the caller is told whether one
     * loaded and shows it later with showLoadedAd.
     */
    private boolean showWhenLoaded;
    /**
     * Non-null once loadAndShow has started a load; while it is set, further loadAndShow calls on
     * this presenter report false at once.
     */
    InterstitialAdLoader interstitialLoader;
    private InterstitialAd loadedAd;
    /**
     * True while no fullscreen ad is on screen: a display sets it false, and a close or a display
     * failure sets it back to true.
     */
    static boolean adDismissed = true;
    public static long appStartTime = System.currentTimeMillis();
    /**
     * Epoch milliseconds stored as a double; it is 0 until the first show, so the first cool-down
     * check measures from the epoch and passes.
     */
    static double lastShowTime;
    static double lastRewardTime;
    /**
     * 0 means no fetch yet, which makes logFetch measure from firstSessionTime instead.
     */
    private static double lastFetchTime = 0;
    /**
     * Captured when the class is initialized.
     */
    private static double firstSessionTime = System.currentTimeMillis();
    public static long lastWillShowTime;

    /**
     * Holds null, no_response, did_show or an ad error message; it is set to no_response at each
     * attempt and read by the delayed report in logFullscreenShow.
     */
    private static String lastResult = null;

    static String getLastResult() {
        return lastResult;
    }

    private AdPresenter(String placement, String source, boolean showWhenLoaded) {
        this.placement = placement;
        this.source = source;
        this.showWhenLoaded = showWhenLoaded;
    }

    /**
     * Releases the loaded ad, if any; loadedAd itself stays set.
     */
    public void dismiss() {
        if (loadedAd != null) {
            loadedAd.release();
        }
    }

    public void showLoadedAd(Activity activity, ShowCallback callback) {
        // Needs both an ad and a callback; with a null callback nothing is shown and nothing is
        // reported.
        if (loadedAd != null && callback != null) {
            // Starts the interstitial cool-down; the close handler sets this time again when the
            // ad goes away.
            lastShowTime = System.currentTimeMillis();
            loadedAd.setListener(createDisplayListener(callback, loadedAd, source));
            loadedAd.show(activity, "");
            String keyToday = "key_today_did_prefix_" + LoginTimeUtil.getLoginDayCount();
            // Increments today's did-show counter: the third show on login day 4 stores 3 under
            // key_today_did_prefix_4 and logs today_did as source_3.
            int todayDid = PrefUtils.getInt(keyToday, 0) + 1;
            PrefUtils.putInt(keyToday, todayDid);
            Map<String, String> map = new HashMap<>();
            map.put("didShow", source);
            map.put("today_did", source + "_" + todayDid);
            EventTracker.logEvent("CGInterstitial", map);
            AdPlacementConfig.getInstance().logEvent(AdPlacementConfig.Topic.Interstitial, source + "_didshow");
            lastResult = "did_show";
        } else {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    public void loadAndShow(final Activity activity, final ShowCallback callback, int cap) {
        // A no-op callback replaces null, so every later path can report without null checks.
        final ShowCallback finalCallback = callback == null ? new ShowCallback() {
            @Override
            public void onResult(boolean adShown) {

            }
        } : callback;
        // Only the scene's enabled flag is checked here; unlike showInterstitial, no cool-down
        // applies.
        if (isConfigEnabled(source)) {
            if (interstitialLoader != null) {
                finalCallback.onResult(false);
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("call", source);
            EventTracker.logEvent("CGInterstitial", map);
            interstitialLoader = InterstitialAdManager.getInstance().createLoader(placement);
            // Passes the caller's cap to the loader.
            interstitialLoader.setCap(cap);

            String keyToday = "key_today_will_prefix_" + LoginTimeUtil.getLoginDayCount();
            int todayWill = PrefUtils.getInt(keyToday, 0) + 1;
            PrefUtils.putInt(keyToday, todayWill);

            Map<String, String> willMap = new HashMap<>();
            willMap.put("willShow", source);
            willMap.put("today_will", source + "_" + todayWill);

            EventTracker.logEvent("CGInterstitial", willMap);
            AdPlacementConfig.getInstance().logEvent(AdPlacementConfig.Topic.Interstitial, source + "_willshow");
            Analytics.logEvent("ad_fullscreen_will_show");
            // Stays no_response unless the show succeeds or fails before logFullscreenShow reads
            // it two seconds later.
            lastResult = "no_response";

            logFullscreenShow(placement, source);
            com.norsalix.game.colorfy.framework.analytics.EventLogger.logInterstitialFetch();
            lastWillShowTime = System.currentTimeMillis();
            // Requests a single ad; the listener keeps only the first ad it receives.
            interstitialLoader.load(1, new InterstitialAdLoader.LoadListener() {
                // Records whether any ad arrived, so onAdFinished can decide what to report.
                boolean loaded = false;

                @Override
                public void onAdReceived(InterstitialAdLoader loader, List<InterstitialAd> ads) {
                    if (ads != null && ads.size() > 0) {
                        loadedAd = ads.get(0);
                        // In show-when-loaded mode, the display listener reports the final result
                        // when the ad closes or fails.
                        if (showWhenLoaded) {
                            showLoadedAd(activity, finalCallback);
                        }
                        loaded = true;
                    }
                }

                @Override
                public void onAdFinished(InterstitialAdLoader loader, AdError error) {
                    // In show-when-loaded mode only a failure is reported here, since a shown ad
                    // reports on close. Otherwise the caller learns whether an ad loaded and can
                    // then call showLoadedAd.
                    if (showWhenLoaded) {
                        if (!loaded) {
                            finalCallback.onResult(loaded);
                        }
                    } else {
                        finalCallback.onResult(loaded);
                    }
                }

            });
        } else {
            finalCallback.onResult(false);
        }

    }

    public static AdPresenter create(String placement, String source, boolean showWhenLoaded) {
        return new AdPresenter(placement, source, showWhenLoaded);
    }

    /**
     * Both interstitial routes use this listener; ad and source are captured for release and click
     * logging.
     */
    public static InterstitialAd.Listener createDisplayListener(final ShowCallback callback, final InterstitialAd ad, final String source) {
        return new InterstitialAd.Listener() {
            @Override
            public void onAdDisplayed() {
                adDismissed = false;
                Analytics.logEvent("ad_fullscreen_impression");
            }

            @Override
            public void onAdClicked() {
                AdPlacementConfig.getInstance().logEvent(AdPlacementConfig.Topic.Interstitial, source + "_click");
            }

            @Override
            public void onAdClosed() {
                // Closing restarts the interstitial cool-down from the moment the ad went away,
                // then reports true.
                adDismissed = true;
                lastShowTime = System.currentTimeMillis();
                callback.onResult(true);
                ad.release();
            }

            @Override
            public void onAdDisplayFailed(AdError error) {
                adDismissed = true;
                if (error != null) {
                    // The error message replaces lastResult, so the delayed report shows why the
                    // display failed.
                    lastResult = error.getMessage();
                }
                callback.onResult(false);
                ad.release();
            }

        };
    }

    public static void showInterstitial(Activity activity, String sdkPlacement, String placement, String source, final ShowCallback callback) {
        final ShowCallback finalCallback = callback == null ? new ShowCallback() {
            @Override
            public void onResult(boolean adShown) {

            }
        } : callback;

        // Both names are required; if either is null, the call reports false without logging.
        if (placement == null || source == null) {
            finalCallback.onResult(false);
            return;
        }
        if (isConfigEnabled(source)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("call", source);
            EventTracker.logEvent("CGInterstitial", map);
            // Every call that passes the enabled check logs a call event, even when the cool-down
            // then blocks the show.
            if (isIntervalElapsed(source)) {

                String keyToday = "key_today_will_prefix_" + LoginTimeUtil.getLoginDayCount();
                int todayWill = PrefUtils.getInt(keyToday, 0) + 1;
                PrefUtils.putInt(keyToday, todayWill);

                Map<String, String> willMap = new HashMap<>();
                willMap.put("willShow", source);
                willMap.put("today_will", source + "_" + todayWill);

                EventTracker.logEvent("CGInterstitial", willMap);
                AdPlacementConfig.getInstance().logEvent(AdPlacementConfig.Topic.Interstitial, source + "_willshow");
                lastResult = "no_response";

                logFullscreenShow(placement, source);
                com.norsalix.game.colorfy.framework.analytics.EventLogger.logInterstitialFetch();
                Analytics.logEvent("ad_fullscreen_will_show");
                // Asks the manager for one ad and uses the answer at once; unlike loadAndShow,
                // nothing waits for a load.
                List<InterstitialAd> ads = InterstitialAdManager.getInstance().fetch(sdkPlacement, 1);
                // Logged before the null check, so empty fetches are counted too.
                logFetch(ads == null ? 0 : ads.size());
                if (ads != null && ads.size() != 0) {
                    final InterstitialAd ad = ads.get(0);
                    ad.setListener(createDisplayListener(finalCallback, ad, source));
                    lastShowTime = System.currentTimeMillis();
                    ad.show(activity, "");
                    String didKeyToday = "key_today_did_prefix_" + LoginTimeUtil.getLoginDayCount();
                    int todayDid = PrefUtils.getInt(didKeyToday, 0) + 1;
                    PrefUtils.putInt(didKeyToday, todayDid);
                    Map<String, String> didMap = new HashMap<>();
                    didMap.put("didShow", source);
                    didMap.put("today_did", source + "_" + todayDid);
                    EventTracker.logEvent("CGInterstitial", didMap);
                    AdPlacementConfig.getInstance().logEvent(AdPlacementConfig.Topic.Interstitial, source + "_didshow");
                    lastResult = "did_show";
                } else {
                    // Reached when no ad was available; only the before scene logs a fetch
                    // failure.
                    recordLastShow(source);
                    finalCallback.onResult(false);
                }
            } else {
                finalCallback.onResult(false);
            }
        } else {
            finalCallback.onResult(false);
        }
    }

    /**
     * Runs the same two checks as showInterstitial without logging anything.
     */
    static boolean canShow(String source) {
        boolean switchOn = isConfigEnabled(source);
        boolean intervalElapsed = isIntervalElapsed(source);
        return switchOn && intervalElapsed;
    }

    /**
     * Reads the reward switch for a source name such as bomb or picture; unknown names are off.
     */
    public static boolean isPlacementOn(String placement) {
        return AdConfig.getInstance().isSwitchOn(placement);
    }

    private static boolean isConfigEnabled(String source) {
        return AdConfig.getInstance().isItemEnabled(source);
    }

    // Both the interstitial and the reward cool-downs (in seconds) must have passed.
    private static boolean isIntervalElapsed(String source) {
        // The 60 and 3 second defaults apply only to scenes with no item; a loaded item with unset
        // values gives 0. Example: with a 30 second interstitial interval and the last show 20 s
        // ago, 20 > 30 is false, so the show is blocked.
        float interstitialInterval = AdConfig.getInstance().getConfigFloat(source, AdPlacements.Type.Interstitial, 60f);
        float rewardInterval = AdConfig.getInstance().getConfigFloat(source, AdPlacements.Type.Reward, 3f);
        return (System.currentTimeMillis() - lastShowTime) / 1000.0 > interstitialInterval
                && (System.currentTimeMillis() - lastRewardTime) / 1000.0 > rewardInterval;
    }

    private static void recordLastShow(String source) {
        if (source.equals("before")) {
            // The double timestamp is truncated to whole milliseconds as a long for the log.
            com.norsalix.game.colorfy.framework.analytics.EventLogger.logEnterFetchFailed(AdPresenter.appStartTime, (long) lastShowTime);
        }
    }

    // Listener of the last reward ad shown; closed by hand when the Audience Network activity goes away.
    private static RewardAd.Listener pendingRewardAd;

    /**
     * Only the named activity class triggers the close; any other activity is ignored.
     */
    public static void onFacebookActivityClosed(Activity activity) {
        if (activity.getComponentName().getClassName().equals("com.facebook.ads.AudienceNetworkActivity")) {
            if (pendingRewardAd != null) {
                // Because of the listener's callbackSent guard, the callback runs once even if the
                // SDK also calls onAdClosed; clearing the field makes a second close of this
                // activity do nothing.
                pendingRewardAd.onAdClosed();
                pendingRewardAd = null;
            }
        }
    }

    public static RewardAd.Listener createRewardListener(final RewardCallback callback, final RewardAd ad, final String placement, final String source) {

        // Stored statically, so onFacebookActivityClosed can reach only the most recently created
        // reward listener.
        pendingRewardAd = new RewardAd.Listener() {
            boolean rewarded = false;
            boolean callbackSent = false;

            @Override
            public void onRewarded(int amount) {
                rewarded = true;
                Map<String, String> map = new HashMap<>();
                map.put("reward", source);
                GameStats.logRewarded();
                EventTracker.logEvent("CGReward", map);
            }

            @Override
            public void onAdClosed() {
                adDismissed = true;
                // The guard makes the callback, the release and the reward timestamp happen once
                // even when onAdClosed runs twice; adDismissed and the preload run on every call.
                if (!callbackSent) {
                    callback.onResult(true, rewarded);
                    ad.release();
                    lastRewardTime = System.currentTimeMillis();
                    callbackSent = true;
                }
                // Handler() binds to the calling thread's Looper, so this must run on a Looper
                // thread; after 500 ms it preloads one more ad for the placement.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RewardAdManager.getInstance().preload(1, placement);
                    }
                }, 500);
            }

            @Override
            public void onAdDisplayed() {
                adDismissed = false;
                Analytics.logEvent("ad_reward_impression");
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdDisplayFailed(AdError error) {
                // A failure reports not shown and not rewarded; callbackSent stays false.
                adDismissed = true;
                callback.onResult(false, false);
                ad.release();
            }
        };

        return pendingRewardAd;

    }

    public static void showReward(Activity activity, String eventName, String placement, String source, RewardCallback callback) {
        if (callback == null) {
            callback = new RewardCallback() {
                @Override
                public void onResult(boolean adShown, boolean rewarded) {

                }
            };
            // In debug builds a missing callback is an error and throws; in other builds the no-op
            // callback is used.
            if (Logger.isDebugging()) {
                throw new AssertionError("Reward listener can't be null");
            }
        }

        if (placement == null || source == null || activity == null) {
            callback.onResult(false, false);
            return;
        }
        // Reward shows are checked against the source's switch only, not against any cool-down.
        if (!isPlacementOn(source)) {
            callback.onResult(false, false);
            return;
        }
        GameStats.logRewardWillShow();
        final Map<String, String> map = new HashMap<>();
        map.put("willShow", source);
        EventTracker.logEvent(eventName, map);

        if (source.equals("picture")) {
            AdPlacementConfig.getInstance().logEvent(AdPlacementConfig.Topic.Other, "reward_pic_willshow");
        }
        lastResult = "no_response";

        logFullscreenShow(placement, source);
        RewardAdManager rewardAdManager = RewardAdManager.getInstance();
        List<RewardAd> rewardAds = rewardAdManager.fetch(placement, 1);
        // Preloads one ad right after the fetch to refill the supply for the next call.
        rewardAdManager.preload(1, placement);
        if (rewardAds != null && rewardAds.size() != 0) {
            final RewardAd ad = rewardAds.get(0);
            ad.setListener(createRewardListener(callback, ad, placement, source));
            // Sets the reward time at show, and the close handler sets it again; isIntervalElapsed
            // measures the reward cool-down from it.
            lastRewardTime = System.currentTimeMillis();
            // The show is recorded with the manager before the ad is displayed.
            RewardAdManager.getInstance().recordShow(ad, "");
            ad.show(activity, "");
            final HashMap<String, String> didMap = new HashMap<>();
            didMap.put("didShow", source);
            GameStats.logRewardDidShow();
            EventTracker.logEvent(eventName, didMap);
            if (source.equals("picture")) {
                AdPlacementConfig.getInstance().logEvent(AdPlacementConfig.Topic.Other, "reward_pic_didshow");
            }
            lastResult = "did_show";
        } else {
            callback.onResult(false, false);
        }
    }

    public static boolean prepareReward(String placement, String source) {
        Map<String, String> map = new HashMap<>();
        int count = RewardAdManager.getInstance().getAvailableCount(placement);
        // Success means at least one ad is ready for the placement; both outcomes are logged under
        // CGReward.
        if (count > 0) {
            map.put("preparesuccess", source);
            EventTracker.logEvent("CGReward", map);
        } else {
            map.put("preparefail", source);
            EventTracker.logEvent("CGReward", map);
        }
        return count > 0;
    }

    private static void logFullscreenShow(final String placement, final String source) {
        // Runs 2000 ms later on the calling thread's Looper, so lastResult and the will counter
        // are read as they stand then, and may already reflect a later attempt.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the will-show counter without incrementing it.
                int todayWill = PrefUtils.getInt("key_today_will_prefix_" + LoginTimeUtil.getLoginDayCount(), 0);
                Map<String, Object> map = new HashMap<>();
                map.put("ad_placement", placement);
                map.put("source", source);
                if (getLastResult() == null) {
                    lastResult = "no_response";
                }
                map.put("result", getLastResult());

                map.put("ad_count_today", todayWill);
                EventLogger.logEventMap("fullscreen_ad_show", map);
            }
        }, 2000);
    }

    private static void logFetch(int fetchCount) {
        HashMap<String, String> map = new HashMap<>();
        String interval;
        // The first fetch measures from firstSessionTime; later fetches measure from the previous
        // fetch.
        if (lastFetchTime != 0) {
            double now = System.currentTimeMillis();
            double fetchInterval = now - lastFetchTime;
            // Converts milliseconds to seconds before bucketing, so 7300 ms becomes 7.3 and then
            // 7.0-8.0s.
            interval = formatInterval(fetchInterval / 1000);
            map.put("interval_per_fetch", interval);
        } else {
            double now = System.currentTimeMillis();
            double fetchInterval = now - firstSessionTime;
            interval = formatInterval(fetchInterval / 1000);
            map.put("interval_first_session_to_fetch", interval);
        }
        map.put("fetch_num", "" + fetchCount);
        EventTracker.logEvent("CGInterstitial", map);
        // Updated after logging, so the next call measures from this fetch.
        lastFetchTime = System.currentTimeMillis();
    }

    private static String formatInterval(double interval) {
        // Upper bounds are inclusive: 2.5 gives 2-2.5s and 2.51 gives 2.5-3s.
        if (interval <= 1) {
            return "0-1s";
        } else if (interval <= 2) {
            return "1-2s";
        } else if (interval <= 2.5) {
            return "2-2.5s";
        } else if (interval <= 3) {
            return "2.5-3s";
        } else if (interval <= 3.5) {
            return "3-3.5s";
        } else if (interval <= 4) {
            return "3.5-4s";
        } else if (interval <= 4.5) {
            return "4-4.5s";
        } else if (interval <= 5) {
            return "4.5-5s";
        } else if (interval <= 10) {
            // Math.floor and Math.ceil return doubles, so 7.3 yields 7.0-8.0s and a whole number
            // such as 6.0 yields 6.0-6.0s.
            return Math.floor(interval) + "-" + Math.ceil(interval) + "s";
        } else if (interval <= 15) {
            return "10-15s";
        } else if (interval <= 30) {
            return "15-30s";
        } else {
            return "30s+";
        }
    }

    /**
     * Receives true when an ad closed after it was displayed, or, in load-only mode, when an ad
     * loaded.
     */
    public interface ShowCallback {
        void onResult(boolean adShown);
    }

    /**
     * rewarded tells whether onRewarded ran before the first close.
     */
    public interface RewardCallback {
        void onResult(boolean adShown, boolean rewarded);
    }
}
