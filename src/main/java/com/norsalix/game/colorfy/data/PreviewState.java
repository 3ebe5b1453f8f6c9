package com.norsalix.game.colorfy.data;

/**
 * Whether the home screen's hold-to-preview shows pictures in colour. Thumbnails read it when they
 * load.
 */
public class PreviewState {

    private static volatile boolean showing = false;

    public static boolean isShowing() {
        return showing;
    }

    public static void setShowing(boolean show) {
        showing = show;
    }
}
