/*
 * Reads the ad switches and boot timeouts from app config under Application/CGAds, and hands
 * scene-level questions to the AdPlacementConfig singleton. Every switch read here defaults to
 * false when the config has no value.
 */
package com.talsaria.ads;

import com.ihs.commons.config.AppConfig;

/**
 * <p/>
 * 广告设置
 */
class AdConfig {

    private static AdConfig _Instance;

    /**
     * Lazily creates one shared instance; the second null check inside the lock stops two threads
     * from each creating one.
     */
    static AdConfig getInstance() {
        if (_Instance == null) {
            synchronized (AdConfig.class) {
                if (_Instance == null) {
                    _Instance = new AdConfig();
                }
            }
        }
        return _Instance;
    }

    private AdConfig() {
    }

    boolean isAllAdEnabled() {
        return AppConfig.getBoolean(false, "Application", "CGAds", "Config", "AllAdSwitch");
    }

    boolean isInterstitialAdEnabled() {
        return AppConfig.getBoolean(false, "Application", "CGAds", "Config", "InterstitialAdSwitch");
    }

    boolean isExpressAdEnabled() {
        return AppConfig.getBoolean(false, "Application", "CGAds", "Config", "ExpressAdSwitch");
    }

    boolean isRewardAdEnabled() {
        return AppConfig.getBoolean(false, "Application", "CGAds", "Config", "RewardAdSwitch");
    }

    boolean isPlacementEnabled(String placement, AdPlacements.Type type) {
        // The key path includes the type's enum name and the placement, so each pair of type and
        // placement has its own Switch flag.
        return AppConfig.getBoolean(false, "Application", "CGAds", "Placement", type.name(), placement, "Switch");
    }

    boolean isSwitchOn(String key) {
        return AdPlacementConfig.getInstance().isSwitchOn(key);
    }

    int getColdBootTimeout() {
        // The config value is in seconds, so the default of 5 becomes 5000 ms.
        return AppConfig.getInteger(5, "Application", "CGAds", "Config", "coldBootTimeout") * 1000;
    }

    int getWarmBootTimeout() {
        // The default of 2 seconds is returned as 2000 ms.
        return AppConfig.getInteger(2, "Application", "CGAds", "Config", "warmBootTimeout") * 1000;
    }

    boolean isItemEnabled(String scene) {
        return AdPlacementConfig.getInstance().isItemEnabled(scene);
    }

    float getConfigFloat(String scene, AdPlacements.Type type, float initialValue) {
        return AdPlacementConfig.getInstance().getConfigFloat(scene, type, initialValue);
    }

    int getCap(String scene) {
        return AdPlacementConfig.getInstance().getCap(scene);
    }

    int getLimit(String scene) {
        return AdPlacementConfig.getInstance().getLimit(scene);
    }
}
