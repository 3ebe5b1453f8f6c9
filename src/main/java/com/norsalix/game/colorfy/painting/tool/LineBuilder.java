/*
 * Turns art pages into the grid lines that outline their cells. Each page's points are stamped
 * into a height-by-width id grid. A row pass and then a column pass walk the grid and emit
 * LineSegments along cell edges. Both passes append to one list field, which the method returns,
 * so a second call on the same builder adds to the earlier segments.
 */
package com.norsalix.game.colorfy.painting.tool;

import android.graphics.Point;
import android.util.TimingLogger;

import com.norsalix.game.colorfy.art.model.ArtPage;

import java.util.ArrayList;
import java.util.List;

public class LineBuilder
{
    private List<LineSegment> segments = new ArrayList();

    public List<LineSegment> buildSegments(List<ArtPage> colorfyPages, int width, int height)
    {
        // Indexed [y][x]. A value of 0 marks an empty cell, so a page with id 0 produces no lines,
        // and every point must lie inside width and height.
        int[][] ids = new int[height][width];

        // Splits are written to the log only when the addlinetimetest tag is enabled for verbose
        // logging.
        TimingLogger timingLogger = new TimingLogger("addlinetimetest", "line");

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                ids[y][x] = 0;
            }
        }
        timingLogger.addSplit("init done");

        // Where pages overlap, the later id wins, which does not change the lines because only
        // zero versus non-zero matters.
        for (ArtPage colorfyPage : colorfyPages) {
            for (Point point : colorfyPage.getPoints()) {
                ids[point.y][point.x] = colorfyPage.getId();
            }
        }
        timingLogger.addSplit("set done");
        addHorizontalSegments(ids, width, height);

        timingLogger.addSplit("addHorizontalLines done");

        addVerticalSegments(ids, width, height);
        timingLogger.addSplit("addVerticalLines done");

        timingLogger.dumpToLog();
        return this.segments;
    }

    /**
     * The line at y = row covers each column whose cell in that row or in the row above is filled,
     * so it holds top edges and the edges between stacked cells. A run is kept as [runStart,
     * runEnd), with equal values meaning empty. It is flushed at the first column where neither
     * cell is filled, or at the last column. On the last row, segmentStart and segmentEnd track
     * filled cells to emit the bottom border at y = height.
     */
    private void addHorizontalSegments(int[][] ids, int width, int height)
    {
        int segmentStart = 0;
        int segmentEnd = 0;
        for (int row = 0; row < height; row++) {
            int runStart = 0;
            int runEnd = 0;
            for (int col = 0; col < width; col++) {
                if (ids[row][col] != 0) {
                    if (runStart == runEnd) {
                        runStart = col;
                        runEnd = col + 1;
                    } else {
                        runEnd++;
                    }
                    // Example: width 3, height 2, rows [5,5,0] and [0,5,0] give y=0 over x 0..2,
                    // y=1 over x 0..2 and y=2 over x 1..2.
                    if (row == height - 1) {
                        if (segmentStart == segmentEnd) {
                            segmentStart = col;
                            segmentEnd = col + 1;
                        } else {
                            segmentEnd++;
                        }
                    }
                    // At the last column the open run is emitted, and on the last row the bottom
                    // border run is emitted first.
                    if (col == width - 1) {
                        if (row == height - 1) {
                            segments.add(new LineSegment(segmentStart, row + 1,segmentEnd, row + 1));
                            segmentStart = 0;
                            segmentEnd = 0;
                        }
                        segments.add(new LineSegment(runStart, row, runEnd, row));
                        runStart = 0;
                        runEnd = 0;
                    }
                } else {
                    // An empty cell under an empty cell ends the run; an empty cell under a filled
                    // one extends it, because its top edge borders that cell.
                    if ((row == 0) || (ids[(row - 1)][col] == 0)) {
                        if (runStart != runEnd) {
                            segments.add(new LineSegment(runStart, row, runEnd, row));
                            runStart = 0;
                            runEnd = 0;
                        }
                    } else {
                        if (runStart == runEnd) {
                            runStart = col;
                            runEnd = col + 1;
                        } else {
                            runEnd++;
                        }
                        if (col == width - 1) {
                            segments.add(new LineSegment(runStart, row, runEnd, row));
                            runStart = 0;
                            runEnd = 0;
                        }
                    }
                    // Any empty cell on the last row closes the bottom border run.
                    if (row == height - 1 && segmentStart != segmentEnd) {
                        segments.add(new LineSegment(segmentStart, row + 1, segmentEnd, row + 1));
                        segmentStart = 0;
                        segmentEnd = 0;
                    }
                }
            }
        }
    }

    /**
     * Mirrors the row pass with rows and columns swapped: the line at x = col covers each row
     * whose cell in that column or the column to its left is filled, and the last column adds the
     * right border at x = width.
     */
    private void addVerticalSegments(int[][] ids, int width, int height)
    {
        int segmentStart = 0;
        int segmentEnd = 0;
        for (int col = 0; col < width; col++) {
            int runStart = 0;
            int runEnd = 0;
            for (int row = 0; row < height; row++) {
                if (ids[row][col] != 0) {
                    if (runStart == runEnd) {
                        runStart = row;
                        runEnd = row + 1;
                    } else {
                        runEnd++;
                    }
                    if (col == width - 1) {
                        if (segmentStart == segmentEnd) {
                            segmentStart = row;
                            segmentEnd = row + 1;
                        } else {
                            segmentEnd++;
                        }
                    }
                    if (row == height - 1) {
                        if (col == width - 1) {
                            segments.add(new LineSegment(col + 1, segmentStart, col + 1, segmentEnd));
                            segmentStart = 0;
                            segmentEnd = 0;
                        }
                        segments.add(new LineSegment(col, runStart, col, runEnd));
                        runStart = 0;
                        runEnd = 0;
                    }
                } else {
                    // An empty cell with nothing filled to its left ends the run; otherwise its
                    // left edge borders a filled cell and extends it.
                    if ((col == 0) || (ids[row][(col - 1)] == 0)) {
                        if (runStart != runEnd) {
                            segments.add(new LineSegment(col, runStart, col, runEnd));

                            runStart = 0;
                            runEnd = 0;
                        }
                    } else {
                        if (runStart == runEnd) {
                            runStart = row;
                            runEnd = row + 1;
                        } else {
                            runEnd++;
                        }
                        if (row == height - 1) {
                            segments.add(new LineSegment(col, runStart, col, runEnd));
                            runStart = 0;
                            runEnd = 0;
                        }
                    }
                    if (col == width - 1 && segmentStart != segmentEnd) {
                        segments.add(new LineSegment(col + 1, segmentStart, col + 1, segmentEnd));
                        segmentStart = 0;
                        segmentEnd = 0;
                    }
                }
            }
        }
    }
}
