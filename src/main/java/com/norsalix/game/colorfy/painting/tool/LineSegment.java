/*
 * A straight line between two grid points, stored as Point objects created in the constructor.
 */
package com.norsalix.game.colorfy.painting.tool;

import android.graphics.Point;

public class LineSegment
{
    public final Point start;
    public final Point end;

    public LineSegment(int startX, int startY, int endX, int endY) {
        this.start = new Point(startX, startY);
        this.end = new Point(endX, endY);
    }
}
