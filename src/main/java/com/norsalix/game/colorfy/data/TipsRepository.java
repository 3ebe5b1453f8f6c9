/*
 * One lazily created instance keeps a cursor into a fixed array of tips, so every caller shares a
 * single rotation through the same list.
 */
package com.norsalix.game.colorfy.data;

/**
 * Tips shown on the drawing screen, handed out in turn and starting over after the last.
 */
public class TipsRepository {

    private static TipsRepository instance;

    private final String[] tips = {
            "Pinch for zoom",
            "Tap cell to color",
            "Hold and swipe to color faster",
            "New pictures will be unlocked when level up."
    };
    private int next = 0;

    public static TipsRepository getInstance() {
        if (instance == null) {
            synchronized (TipsRepository.class) {
                if (instance == null) {
                    instance = new TipsRepository();
                }
            }
        }
        return instance;
    }

    private TipsRepository() {
    }

    public synchronized String nextTip() {
        String tip = tips[next];
        // Wraps the cursor with the remainder: with four tips, after index 3 it becomes (3 + 1) %
        // 4 = 0.
        next = (next + 1) % tips.length;
        return tip;
    }
}
