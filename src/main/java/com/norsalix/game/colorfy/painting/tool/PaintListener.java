/*
 * Receives the pen after each paint action, plus a completion signal.
 */
package com.norsalix.game.colorfy.painting.tool;

import com.norsalix.game.colorfy.painting.pen.Pen;

public interface PaintListener {
    void onPainted(Pen pen);

    void onCompleted();
}
