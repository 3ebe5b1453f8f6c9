package com.norsalix.game.colorfy.dialog;

/**
 * How long the ad notice counts down before the ad, and the loading dialog waits.
 */
public class AdNoticeConfig {
    private static final int DURATION_MILLIS = 3500;

    public static int getDurationMillis() {
        return DURATION_MILLIS;
    }
}
