package com.norsalix.game.colorfy;

import com.norsalix.game.colorfy.framework.config.AbTestConfig;

/**
 * Feature switches read where they gate. A switch with an A/B test behind it reads that test;
 * the others keep a fixed default.
 */
public class AppGate {

    public static boolean isIntroEnabled() {
        return true;
    }

    public static boolean isAutoSelectEnabled() {
        return AbTestConfig.isAutoChangePenTest();
    }

    public static boolean isDailyEnabled() {
        return AbTestConfig.isDailySwitchOn();
    }

    public static boolean isGateOpen() {
        return false;
    }

    public static boolean isGateReady() {
        return true;
    }

    public static boolean isCompleteEffectEnabled() {
        return true;
    }

    public static boolean isLongPressEffectEnabled() {
        return true;
    }
}
