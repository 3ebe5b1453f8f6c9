package com.norsalix.game.colorfy.framework.state;

/**
 * Shared state of the home page's level list.
 */
public class UiState {
    private static boolean scrollingDown = false;
    private static boolean levelTabHidden = false;

    public static void setScrollingDown(boolean down) {
        scrollingDown = down;
    }

    public static void setLevelTabHidden(boolean hidden) {
        levelTabHidden = hidden;
    }
}
