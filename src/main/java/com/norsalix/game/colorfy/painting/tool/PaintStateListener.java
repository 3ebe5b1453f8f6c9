package com.norsalix.game.colorfy.painting.tool;

/**
 * Told when the picture goes from unpainted to painted or back.
 */
public interface PaintStateListener {
    void onPaintStateChanged(boolean isFirstPainted);
}
