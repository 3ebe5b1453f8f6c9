/*
 * Eraser pen: it maps touch coordinates to cell indices with the inherited offset and scale, and
 * erases by sending color 0 through onTap, which clears a filled cell on the sandbox path. It acts
 * only while the scene reports fading. A touch down erases its cell at once, while moves erase
 * only under the sandbox flag and only when the touch reaches a new cell that TouchPointResolver
 * accepts. lastX, lastY and moved carry that state between events.
 */
package com.norsalix.game.colorfy.painting.pen;

import android.view.MotionEvent;

import com.norsalix.game.colorfy.data.PaintPaths;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;
import com.norsalix.game.colorfy.framework.utils.TouchHelper;
import com.norsalix.game.colorfy.painting.tool.TouchPointResolver;

public class WipePen extends Pen {
    private Pen.CompleteListener completeListener;
    private TouchHelper gestureHandler;
    private boolean moved;
    private int lastX;
    private int lastY;
    private TouchHelper.TouchListener touchListener;

    public WipePen() {
        // Repeats onTouchMove's logic for the TouchHelper and returns true only while the scene is
        // fading.
        touchListener = new TouchHelper.TouchListener() {
            @Override
            public boolean onTouch(MotionEvent event) {
                if (painting.isFading()) {
                    int indexX = (int) Math.floor((event.getX() - getOffsetX()) / getScale());
                    int indexY = (int) Math.floor((event.getY() - getOffsetY()) / getScale());

                    if (AbTestConfig.isSandBoxEnabled()) {
                        if (!moved) {
                            EventLogger.incrementEraserUse(getColorMap().getName());
                        }

                        if ((indexX != lastX || indexY != lastY) &&
                                TouchPointResolver.isTouchInRange(WipePen.this, event, indexX, indexY)) {
                            wipeCell(indexX, indexY);
                            lastX = indexX;
                            lastY = indexY;
                        }
                    }

                    moved = true;
                    return true;
                }
                return false;
            }
        };

        this.moved = false;
        this.lastX = 0;
        this.lastY = 0;
        this.gestureHandler = new TouchHelper(touchListener);
    }

    @Override
    public void setCompleteListener(Pen.CompleteListener listener) {
        completeListener = listener;
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        super.onTouchDown(event);
        if (painting.isFading()) {
            int indexX = (int) Math.floor((event.getX() - getOffsetX()) / getScale());
            int indexY = (int) Math.floor((event.getY() - getOffsetY()) / getScale());

            wipeCell(indexX, indexY);
            // Counted on every touch down; the first move in the pen's lifetime adds another
            // count.
            EventLogger.incrementEraserUse(getColorMap().getName());

            if (PaintPaths.getInstance().getCount() == 1 && AbTestConfig.isSandBoxEnabled()) {
                EventLogger.logFirstEraserUse();
            }
        }
    }

    @Override
    public void onTouchMove(MotionEvent event) {
        super.onTouchMove(event);
        if (painting.isFading()) {
            // Example: x 125, offset 5, scale 10 gives floor(12.0) = 12; x 2 gives floor(-0.3) =
            // -1, which fillWipeCell rejects as out of bounds, whereas a plain cast would give 0.
            int indexX = (int) Math.floor((event.getX() - getOffsetX()) / getScale());
            int indexY = (int) Math.floor((event.getY() - getOffsetY()) / getScale());

            if (AbTestConfig.isSandBoxEnabled()) {
                // moved starts false and is only ever set to true, so this count fires only on the
                // first move in the pen's lifetime.
                if (!moved) {
                    EventLogger.incrementEraserUse(getColorMap().getName());
                }

                // Only act when the touch moved onto a different cell
                if ((indexX != lastX || indexY != lastY) &&
                        TouchPointResolver.isTouchInRange(this, event, indexX, indexY)) {
                    // lastX and lastY start at 0 and onTouchDown does not update them, so a first
                    // move onto cell (0, 0) is skipped and a move still over the touched-down cell
                    // can erase it again.
                    wipeCell(indexX, indexY);
                    lastX = indexX;
                    lastY = indexY;
                }
            }

            moved = true;
        }
    }

    @Override
    public ModelKind getMode() {
        return ModelKind.Wipe;
    }

    /**
     * completeListener is notified for both true and false. The layer is cleared only for true.
     */
    @Override
    public void setFinished(boolean finished) {
        super.setFinished(finished);
        if (completeListener != null) {
            completeListener.onComplete();
        }
        if (getLayerOverlay() != null && finished) {
            getLayerOverlay().clear();
        }
    }

    /**
     * Goes through onTap, so PenListener.onStart also fires for each erased cell.
     */
    private void wipeCell(int indexX, int indexY) {
        onTap(indexX, indexY, 0);
    }
}
