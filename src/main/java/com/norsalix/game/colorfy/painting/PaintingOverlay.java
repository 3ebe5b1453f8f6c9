package com.norsalix.game.colorfy.painting;

import com.norsalix.game.colorfy.painting.effect.Highlight;

/**
 * The painting a sprite belongs to: sprites ask it for a redraw and hand it their effects.
 */
public interface PaintingOverlay {
    void requestRender();

    void requestGuideRender();

    void applyEffect(Highlight cell, PaintMode mode);

    void cancelEffect(PaintMode mode);
}
