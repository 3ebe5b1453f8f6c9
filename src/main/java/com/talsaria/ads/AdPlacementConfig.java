/*
 * Holds per-scene interstitial settings and per-source reward switches. They are read once from
 * remote analytics values when the singleton is built and are not reloaded, because loadConfigs is
 * private and runs only from the constructor. Each scene name, such as before or exit, maps to a
 * config key whose value is a five-part string that ConfigItem parses. Sources such as bomb or
 * picture map to boolean switches. Lookups for names not loaded here fall back to false, zero or
 * the caller's initial value.
 */
package com.talsaria.ads;

import com.talsaria.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * 广告位设置
 */
class AdPlacementConfig {

    private static AdPlacementConfig _Instance;

    /**
     * Each constant carries the analytics topic string it reads from and logs to.
     */
    public enum Topic {
        Other("topic-749ci120d"),
        Interstitial("topic-75n23bqtw");

        String topic;

        Topic(String topic) {
            this.topic = topic;
        }
    }

    private enum ConfigKey {
        enter_interstitial_cfg,
        exit_interstitial_cfg,
        complete_interstitial_cfg,
        cp1_interstitial_cfg,
        cpother_interstitial_cfg,

        cold_boot_cfg,
        warm_boot_cfg
    }

    private enum Placement {
        ad_banner,
        ad_reward_standard,
        ad_reward_drop,
        ad_reward_picture
    }

    /**
     * Double-checked lazy singleton; the first call runs loadConfigs.
     */
    static AdPlacementConfig getInstance() {
        if (_Instance == null) {
            synchronized (AdPlacementConfig.class) {
                if (_Instance == null) {
                    _Instance = new AdPlacementConfig();
                }
            }
        }
        return _Instance;
    }

    /**
     * Maps a scene name to its parsed settings; filled only by loadConfigs.
     */
    private final Map<String, ConfigItem> items = new HashMap<>();

    private final Map<String, Boolean> switches = new HashMap<>();

    private AdPlacementConfig() {
        loadConfigs();
    }

    private void loadConfigs() {
        // These scene names are the source strings that AdPresenter passes in.
        items.put("before", fetchItem(ConfigKey.enter_interstitial_cfg.name()));
        items.put("exit", fetchItem(ConfigKey.exit_interstitial_cfg.name()));
        items.put("complete", fetchItem(ConfigKey.complete_interstitial_cfg.name()));
        items.put("change_pen_1", fetchItem(ConfigKey.cp1_interstitial_cfg.name()));
        items.put("change_pen_other", fetchItem(ConfigKey.cpother_interstitial_cfg.name()));

        items.put("ad_cold_boot", fetchItem(ConfigKey.cold_boot_cfg.name()));
        items.put("ad_warm_boot", fetchItem(ConfigKey.warm_boot_cfg.name()));

        // When no remote value exists, the banner switch defaults to on and the reward switches
        // default to off.
        switches.put("drawing", fetchSwitch(Placement.ad_banner.name(), true));
        switches.put("bomb", fetchSwitch(Placement.ad_reward_standard.name(), false));
        switches.put("fall_bomb", fetchSwitch(Placement.ad_reward_drop.name(), false));
        switches.put("picture", fetchSwitch(Placement.ad_reward_picture.name(), false));
    }

    private ConfigItem fetchItem(String key) {
        // The default 0_0_0_0_0 parses to an all-zero, disabled item, so an unset key disables its
        // scene.
        return new ConfigItem(Analytics.getInstance().getString(Topic.Interstitial.topic, key, "0_0_0_0_0", Analytics.AnalyticsScope.LifeTime));
    }

    private boolean fetchSwitch(String key, boolean def) {
        return Analytics.getInstance().getBoolean(Topic.Other.topic, key, def, Analytics.AnalyticsScope.LifeTime);
    }

    boolean isSwitchOn(String key) {
        // Unknown keys count as off.
        if (switches.containsKey(key)) {
            return switches.get(key);
        }
        return false;
    }

    boolean isItemEnabled(String scene) {
        if (items.containsKey(scene) && items.get(scene) != null) {
            return items.get(scene).enabled;
        }
        return false;
    }

    float getConfigFloat(String scene, AdPlacements.Type type, float initialValue) {
        // For Interstitial with no item, the case falls through into Reward, which also misses,
        // and reaches default, which returns initialValue. A found item returns its int interval
        // widened to float.
        switch (type) {
            case Interstitial:
                if (items.containsKey(scene) && items.get(scene) != null) {
                    return items.get(scene).interstitialInterval;
                }
            case Reward:
                if (items.containsKey(scene) && items.get(scene) != null) {
                    return items.get(scene).rewardInterval;
                }
            default:
                return initialValue;
        }
    }

    int getCap(String scene) {
        if (items.containsKey(scene) && items.get(scene) != null) {
            return items.get(scene).cap;
        }
        return 0;
    }

    int getLimit(String scene) {
        if (items.containsKey(scene) && items.get(scene) != null) {
            return items.get(scene).limit;
        }
        return 0;
    }

    // Parsed from five '_'-separated integers; any other count leaves everything zero.
    class ConfigItem {
        final float probability;
        final boolean enabled;
        final int interstitialInterval;
        final int rewardInterval;
        final int cap;
        final int limit;

        /**
         * Example: 30_5_2_50_10 gives interstitialInterval 30, rewardInterval 5, cap 2,
         * probability 0.5, limit 10 and enabled true. A part that is not an integer makes parseInt
         * throw NumberFormatException out of the constructor.
         */
        ConfigItem(String value) {
            String[] split = value.split("_");
            if (split.length == 5) {
                interstitialInterval = Integer.parseInt(split[0]);
                rewardInterval = Integer.parseInt(split[1]);
                cap = Integer.parseInt(split[2]);
                // Converts a percent to a fraction, so 50 becomes 0.5.
                probability = Integer.parseInt(split[3]) / 100f;
                limit = Integer.parseInt(split[4]);
                // A scene is enabled exactly when its interstitial interval is nonzero.
                enabled = interstitialInterval != 0;
            } else {
                interstitialInterval = 0;
                rewardInterval = 0;
                cap = 0;
                probability = 0f;
                limit = 0;
                enabled = false;
            }
        }
    }

    /**
     * Logs under the topic's string with lifetime scope.
     */
    void logEvent(Topic topic, String content) {
        Analytics.getInstance().logTopicEvent(topic.topic, content, Analytics.AnalyticsScope.LifeTime);
    }
}
