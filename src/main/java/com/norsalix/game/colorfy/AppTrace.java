package com.norsalix.game.colorfy;

/**
 * The last lifecycle step the home screen reached, e.g. "MainActivity_onResume".
 */
public class AppTrace {
    public static String currentStep;
}
