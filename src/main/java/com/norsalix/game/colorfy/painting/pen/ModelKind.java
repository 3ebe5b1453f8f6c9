package com.norsalix.game.colorfy.painting.pen;

/**
 * What a pen does to the cells it touches.
 */
public enum ModelKind {
    Brush,
    Wipe,
    Bomb,
    Hint
}
