package com.norsalix.game.colorfy.painting;

/**
 * Kinds of visual effect a pen asks the painting to play or cancel.
 */
public enum PaintMode {
    Particle,
    LongPress,
    SingleColorComplete
}
