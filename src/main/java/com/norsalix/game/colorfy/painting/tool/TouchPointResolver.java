/*
 * Maps a touch on the scaled pixel grid to the cell it should act on. Each cell is split into a
 * central square, whose side is areaRatio times the cell scale, and the eight zones around it. A
 * touch in the centre stays on the touched cell. A touch near an edge or corner may move to a
 * neighbour that has the pen's current colour and is not yet filled. Both public methods share the
 * ratio, which is read from AppConfig on first use.
 */
package com.norsalix.game.colorfy.painting.tool;

import android.graphics.Point;
import android.view.MotionEvent;

import com.ihs.commons.config.AppConfig;
import com.ihs.commons.log.Logger;
import com.norsalix.game.colorfy.painting.pen.ColorPen;
import com.norsalix.game.colorfy.painting.pen.Pen;

public class TouchPointResolver {
    /**
     * 0 means not yet loaded, so a configured value of 0 would make every call read the config
     * again.
     */
    private static double areaRatio = 0;

    public static boolean isTouchInRange(Pen pen, MotionEvent event, int column, int row) {
        if (areaRatio == 0) {
            // default: 1/3
            areaRatio = AppConfig.getFloat(1.0f / 3.0f, new String[]{"Application", "SandboxPlayMode", "contact_point_optimized_area_ratio"});
        }
        // Half the side of the central square. With scale 30 and ratio 1/3 it is 5, so the square
        // spans 10 to 20 on each axis.
        double finalOptimizedWindow = areaRatio * pen.getScale() / 2;

        double pixelCenterX = 0.5 * pen.getScale();
        double pixelCenterY = 0.5 * pen.getScale();

        // Touch position relative to the top-left corner of cell (column, row), in screen units.
        double absoluteX = event.getX() - pen.getOffsetX() - column * pen.getScale();
        double absoluteY = event.getY() - pen.getOffsetY() - row * pen.getScale();

        // The bounds are strict, so in that example a touch exactly at 10 or 20 is out of range.
        // The non-short-circuit & gives the same result as &&.
        if (absoluteX < pixelCenterX + finalOptimizedWindow & absoluteX > pixelCenterX - finalOptimizedWindow
                & absoluteY > pixelCenterY - finalOptimizedWindow & absoluteY < pixelCenterY + finalOptimizedWindow) {
            Logger.debug("isRightRange","isRightRange true");
            return true;
        }
        Logger.debug("isRightRange","isRightRange false");

        return false;
    }

    public static Point resolveTouchPoint(ColorPen pen, MotionEvent event, int touchColumn, int touchRow) {
        Point point;
        // The touched cell is kept whenever it has the current colour, without checking whether it
        // is already filled.
        if (pen.hasCurrentColor(touchColumn, touchRow)) {
            return new Point(touchColumn, touchRow);
        }
        if (areaRatio == 0) {
            // default: 1/3
            areaRatio = AppConfig.getFloat(1.0f / 3.0f, new String[]{"Application", "SandboxPlayMode", "contact_point_optimized_area_ratio"});
        }
        double finalOptimizedWindow = areaRatio * pen.getScale() / 2;

        double originalCenterX = 0.5 * pen.getScale();
        double originalCenterY = 0.5 * pen.getScale();

        double primaryTop = originalCenterY - finalOptimizedWindow;

        double primaryBottom = originalCenterY + finalOptimizedWindow;

        double primaryLeft = originalCenterX - finalOptimizedWindow;

        double primaryRight = originalCenterX + finalOptimizedWindow;

        double touchPointX = event.getX() - pen.getOffsetX() - touchColumn * pen.getScale();
        double touchPointY = event.getY() - pen.getOffsetY() - touchRow * pen.getScale();

        // Outside the central area: try the neighbouring cells on the touched side
        if (touchPointX < primaryLeft) {
            // Corner zones try three neighbours in order, the side of the nearer edge first.
            if (touchPointY < primaryTop) {
                // Top-left corner: touchPointX < touchPointY means the left edge is nearer, so the
                // order is left, then the diagonal, then above.
                if (touchPointX < touchPointY) {
                    point = findFirstValidPoint(pen, new int[][]{{touchColumn - 1, touchRow}, {touchColumn - 1, touchRow - 1}, {touchColumn, touchRow - 1}});
                } else {
                    point = findFirstValidPoint(pen, new int[][]{{touchColumn, touchRow - 1}, {touchColumn - 1, touchRow - 1}, {touchColumn - 1, touchRow}});
                }
            } else if (touchPointY > primaryBottom) {
                // Compares the distance to the left edge with the distance to the bottom edge.
                // With scale 30, local (4, 25) gives 4 < 5, so the order is left, bottom-left,
                // then below.
                if (touchPointX < pen.getScale() - touchPointY) {
                    point = findFirstValidPoint(pen, new int[][]{{touchColumn - 1, touchRow}, {touchColumn - 1, touchRow + 1}, {touchColumn, touchRow + 1}});
                } else {
                    point = findFirstValidPoint(pen, new int[][]{{touchColumn, touchRow + 1}, {touchColumn - 1, touchRow + 1}, {touchColumn - 1, touchRow}});
                }
            } else {
                point = findFirstValidPoint(pen, new int[][]{{touchColumn - 1, touchRow}});
            }
        } else if (touchPointX > primaryRight) {
            if (touchPointY < primaryTop) {
                // A right-edge distance greater than the top-edge distance means the top is
                // nearer, so the cell above goes first.
                if (pen.getScale() - touchPointX > touchPointY) {
                    point = findFirstValidPoint(pen, new int[][]{{touchColumn, touchRow - 1}, {touchColumn + 1, touchRow - 1}, {touchColumn + 1, touchRow}});
                } else {
                    point = findFirstValidPoint(pen, new int[][]{{touchColumn + 1, touchRow}, {touchColumn + 1, touchRow - 1}, {touchColumn, touchRow - 1}});
                }
            } else if (touchPointY > primaryBottom) {
                // The right and bottom distances are both scale minus a coordinate, so x > y means
                // the right edge is nearer.
                if (touchPointX > touchPointY) {
                    point = findFirstValidPoint(pen, new int[][]{{touchColumn + 1, touchRow}, {touchColumn + 1, touchRow + 1}, {touchColumn, touchRow + 1}});
                } else {
                    point = findFirstValidPoint(pen, new int[][]{{touchColumn, touchRow + 1}, {touchColumn + 1, touchRow + 1}, {touchColumn + 1, touchRow}});
                }
            } else {
                point = findFirstValidPoint(pen, new int[][]{{touchColumn + 1, touchRow}});
            }
        } else {
            if (touchPointY < primaryTop) {
                point = findFirstValidPoint(pen, new int[][]{{touchColumn, touchRow - 1}});
            } else if (touchPointY > primaryBottom) {
                point = findFirstValidPoint(pen, new int[][]{{touchColumn, touchRow + 1}});
            } else {
                point = null;
            }
        }
        // With no valid neighbour, the touched cell is returned even though it lacks the current
        // colour.
        if (point == null) {
            return new Point(touchColumn, touchRow);
        }
        return point;
    }

    /**
     * Returns the first candidate that has the current colour and is not filled. Candidates can
     * lie outside the grid, such as column -1, and are passed to the pen unchanged.
     */
    private static Point findFirstValidPoint(ColorPen pen, int[][] poses) {
        for (int[] pos : poses) {
            int col = pos[0];
            int row = pos[1];

            boolean hasCurrentColor = pen.hasCurrentColor(col, row);
            boolean isFilled = pen.isFilled(col, row);
            if (hasCurrentColor && !isFilled) {
                return new Point(col, row);
            }
        }

        return null;
    }
}
