package com.norsalix.game.colorfy;

/**
 * Process-wide start state: when the application was created and the last lifecycle stage the
 * drawing screen reached, e.g. "DrawingActivity_onPause".
 */
public class AppState {
    public static String currentStage;

    /**
     * Set by PixelApplication.onCreate.
     */
    static long launchTime;

    public static long getLaunchTime() {
        return launchTime;
    }
}
