package com.norsalix.game.colorfy.painting.pen;

/**
 * The view of a pen that touch resolution needs: its colour test per cell and the screen mapping.
 */
public interface ColorPen {
    boolean hasCurrentColor(int indexX, int indexY);

    boolean isFilled(int indexX, int indexY);

    float getScale();

    float getOffsetX();

    float getOffsetY();
}
