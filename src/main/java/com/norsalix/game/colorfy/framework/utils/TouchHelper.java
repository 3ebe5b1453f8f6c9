package com.norsalix.game.colorfy.framework.utils;

import android.view.MotionEvent;

/**
 * Holds the listener that touch events are handed to.
 */
public class TouchHelper {

    public interface TouchListener {
        boolean onTouch(MotionEvent event);
    }

    private final TouchListener listener;

    public TouchHelper(TouchListener listener) {
        this.listener = listener;
    }
}
