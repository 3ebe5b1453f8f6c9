package com.norsalix.game.colorfy.data;

/**
 * Follows the level page reload that comes after the level-up dialog: started when the dialog
 * opens, refreshing once it closes, finishing when the new level list is loaded, and cancelled
 * when the list is shown.
 */
public class LevelRefreshMonitor {
    private static LevelRefreshMonitor instance;

    public boolean refreshing;
    public boolean finishing;

    public static LevelRefreshMonitor getInstance() {
        if (instance == null) {
            synchronized (LevelRefreshMonitor.class) {
                if (instance == null) {
                    instance = new LevelRefreshMonitor();
                }
            }
        }
        return instance;
    }

    private LevelRefreshMonitor() {
    }

    public void start() {
        refreshing = false;
        finishing = false;
    }

    public void cancel() {
        refreshing = false;
        finishing = false;
    }
}
