/*
 * Turns a segment between two grid cells into the cells it passes through, measuring between cell
 * centres (column + 0.5, rank + 0.5). rasterize() picks one of four direction labels from the
 * signs of the column and row steps. It sends straight runs and exact diagonals to rasterizeEdge,
 * lines with absolute slope below 1 to rasterizeShallow, and steeper lines to rasterizeSteep. The
 * two walks share isNewPixel, to skip cells already listed, and isAlignedToTenth, to spot
 * crossings near a corner. In the labels a larger rank counts as down. Each Rank is built from a
 * column, a row and 0.
 */
package com.norsalix.game.colorfy.painting.tool;

import com.norsalix.game.colorfy.art.model.Rank;
import java.util.ArrayList;
import java.util.List;

/**
 * Create a list of points along a line between two points.
 */
public class LineRasterizer {

    public LineRasterizer() {
    }

    /**
     * startColumn and startRank are the first cell's column and row; endColumn and endRank are the
     * second cell's. If both cells are the same, the result is an empty list.
     */
    public List<Rank> rasterize(int startColumn, int endColumn, int startRank,
                                int endRank) {
        List<Rank> lineRanks = new ArrayList<Rank>();
        float delta = 0;
        // The +0.5 offsets cancel, so this is dy/dx. A vertical line divides by zero in float
        // arithmetic and gives an infinity, or NaN for a single cell, instead of throwing. The
        // startColumn == endColumn tests below send those cases to rasterizeEdge.
        delta = (float) ((endRank + 0.5f - (startRank + 0.5f)) / (endColumn
                + 0.5f - (startColumn + 0.5f)));
        // The branches cover every input: the first two take startColumn <= endColumn, and the
        // last two take startColumn > endColumn. A tie goes to the first branch that tests it, so
        // a leftward horizontal line lands in right_up_to_left_down.
        if (startColumn <= endColumn && startRank <= endRank) {
            // A delta of exactly 1 means equal steps on both axes, such as (0,0) to (2,2). Those
            // lines, like straight runs, go to rasterizeEdge.
            if (delta == 1 || startColumn == endColumn || startRank == endRank) {
                lineRanks = rasterizeEdge(delta, startColumn, endColumn, startRank,
                        endRank, "left_up_to_right_down");
            } else {
                if (delta < 1) {
                    lineRanks = rasterizeShallow(startColumn, endColumn, startRank,
                            endRank);
                } else {
                    lineRanks = rasterizeSteep(startColumn, endColumn, startRank,
                            endRank);
                }
            }
        } else if (startColumn <= endColumn && startRank >= endRank) {
            if (delta == -1 || startColumn == endColumn || startRank == endRank) {
                lineRanks = rasterizeEdge(delta, startColumn, endColumn, startRank,
                        endRank, "left_down_to_right_up");
            } else {
                // Here the rank falls while the column grows, so delta is negative, and its
                // magnitude is below 1 exactly when delta > -1.
                if (delta > -1) {
                    lineRanks = rasterizeShallow(startColumn, endColumn, startRank,
                            endRank);
                } else {
                    lineRanks = rasterizeSteep(startColumn, endColumn, startRank,
                            endRank);
                }
            }
        } else if (startColumn >= endColumn && startRank <= endRank) {
            if (delta == -1 || startColumn == endColumn || startRank == endRank) {
                lineRanks = rasterizeEdge(delta, startColumn, endColumn, startRank,
                        endRank, "right_up_to_left_down");
            } else {
                if (delta > -1) {
                    lineRanks = rasterizeShallow(startColumn, endColumn, startRank,
                            endRank);
                } else {
                    lineRanks = rasterizeSteep(startColumn, endColumn, startRank,
                            endRank);
                }
            }
        } else if (startColumn >= endColumn && startRank >= endRank) {
            if (delta == 1 || startColumn == endColumn || startRank == endRank) {
                lineRanks = rasterizeEdge(delta, startColumn, endColumn, startRank,
                        endRank, "right_down_to_left_up");
            } else {
                // Both steps are negative here, so delta is positive again and the test matches
                // the first branch.
                if (delta < 1) {
                    lineRanks = rasterizeShallow(startColumn, endColumn, startRank,
                            endRank);
                } else {
                    lineRanks = rasterizeSteep(startColumn, endColumn, startRank,
                            endRank);
                }
            }
        }

        return lineRanks;
    }

    /**
     * Lists only cells strictly between the two ends and never either end cell. The shallow and
     * steep walks, by contrast, can include both ends.
     */
    private List<Rank> rasterizeEdge(float delta, int startColumn, int endColumn,
                                     int startRank, int endRank, String direction) {
        List<Rank> lineRanks = new ArrayList<Rank>();

        // Two cells touching only at a corner get one of the two cells that share that corner,
        // e.g. (4,4) to (5,5) gives (5,4).
        if (Math.abs(startColumn - endColumn) == 1
                && Math.abs(startRank - endRank) == 1) {
            switch (direction) {
                case "left_up_to_right_down":
                    lineRanks.add(new Rank(startColumn + 1, startRank, 0));
                    break;
                case "right_down_to_left_up":
                    lineRanks.add(new Rank(startColumn, startRank - 1, 0));
                    break;
                case "right_up_to_left_down":
                    lineRanks.add(new Rank(startColumn - 1, startRank, 0));
                    break;
                case "left_down_to_right_up":
                    lineRanks.add(new Rank(startColumn, startRank - 1, 0));
                    break;
            }
        } else {
            if (delta == -1 || delta == 1) {
                switch (direction) {
                    // From (0,0) to (2,2) this gives (1,1), (2,1), (1,0): each inner diagonal
                    // cell, the cell right of it and the cell above it.
                    case "left_up_to_right_down":
                        for (int i = 1; i < endColumn - startColumn; i++) {
                            lineRanks.add(new Rank(startColumn + i, startRank + i, 0));
                            lineRanks.add(new Rank(startColumn + i + 1, startRank + i,
                                    0));
                            lineRanks.add(new Rank(startColumn + i, startRank + i - 1,
                                    0));
                        }
                        break;
                    case "right_down_to_left_up":
                        for (int i = 1; i < startColumn - endColumn; i++) {
                            lineRanks.add(new Rank(startColumn - i, startRank - i, 0));
                            lineRanks.add(new Rank(startColumn - i + 1, startRank - i,
                                    0));
                            lineRanks.add(new Rank(startColumn - i, startRank - i - 1,
                                    0));
                        }

                        break;
                    case "right_up_to_left_down":
                        for (int i = 1; i < startColumn - endColumn; i++) {
                            lineRanks.add(new Rank(startColumn - i, startRank + i, 0));
                            lineRanks.add(new Rank(startColumn - i - 1, startRank + i,
                                    0));
                            lineRanks.add(new Rank(startColumn - i, startRank + i - 1,
                                    0));
                        }
                        break;
                    case "left_down_to_right_up":
                        for (int i = 1; i < endColumn - startColumn; i++) {
                            lineRanks.add(new Rank(startColumn + i, startRank - i, 0));
                            lineRanks.add(new Rank(startColumn + i - 1, startRank - i,
                                    0));
                            lineRanks.add(new Rank(startColumn + i, startRank - i - 1,
                                    0));
                        }

                        break;
                }
            } else {
                // A vertical run lists the rows strictly between the ends; the label only decides
                // whether the rank steps up or down.
                if (startColumn == endColumn) {
                    switch (direction) {
                        case "left_up_to_right_down":
                        case "right_up_to_left_down":
                            for (int i = 1; i < endRank - startRank; i++) {
                                lineRanks.add(new Rank(startColumn, startRank + i, 0));
                            }
                            break;
                        case "right_down_to_left_up":
                        case "left_down_to_right_up":
                            for (int i = 1; i < startRank - endRank; i++) {
                                lineRanks.add(new Rank(startColumn, startRank - i, 0));
                            }
                            break;

                    }
                } else {
                    // Horizontal runs work the same way: (2,3) to (5,3) gives (3,3), (4,3).
                    if (startRank == endRank) {
                        switch (direction) {
                            case "left_up_to_right_down":
                            case "left_down_to_right_up":
                                for (int i = 1; i < endColumn - startColumn; i++) {
                                    lineRanks.add(new Rank(startColumn + i, startRank,
                                            0));
                                }
                                break;
                            case "right_up_to_left_down":
                            case "right_down_to_left_up":
                                for (int i = 1; i < startColumn - endColumn; i++) {
                                    lineRanks.add(new Rank(startColumn - i, startRank,
                                            0));
                                }
                                break;

                        }
                    }
                }
            }
        }
        return lineRanks;
    }

    /**
     * Used when the absolute slope is below 1. At each vertical grid line between the centres, it
     * finds where the line crosses and adds the cells on both sides. Example: from (0,0) to (3,1)
     * the crossings are y ≈ 0.67, 1.0 and 1.33. The crossing at 1.0 lies on a row line and adds
     * only (2,1), so the result is (0,0), (1,0), (2,1), (3,1).
     */
    private List<Rank> rasterizeShallow(int startColumn, int endColumn,
                                        int startRank, int endRank) {
        // The centres are taken before the swap below, so the line formula keeps the caller's
        // order and only the loop bounds are exchanged.
        float x1 = startColumn + 0.5f;
        float x2 = endColumn + 0.5f;
        float y1 = startRank + 0.5f;
        float y2 = endRank + 0.5f;

        List<Rank> points = new ArrayList<Rank>();
        boolean isSwap = false;

        // walk the columns left to right; points of a reversed line are prepended
        if (startColumn > endColumn) {
            isSwap = true;
            int xTemp = endColumn;
            endColumn = startColumn;
            startColumn = xTemp;
        }

        // The sign of the slope, e.g. negative for (0,1) to (3,0), decides which cell is kept at a
        // corner crossing.
        boolean yGrows = (y2 - y1) / (x2 - x1) > 0;
        for (int x = startColumn + 1; x <= endColumn; x++) {
            // y is where the line meets grid line x, the border between column x - 1 and column x.
            float y = (x - x1) * (y2 - y1) / (x2 - x1) + y1;
            // A crossing that lands within a tenth above a row line counts as passing through a
            // corner: of its two cells only the one the line stays in is added.
            if (!isAlignedToTenth(y)) {
                int newY = (int) Math.floor(y);
                if (isNewPixel(points, x - 1, newY)) {
                    if (isSwap) {
                        points.add(0, new Rank(x - 1, newY, 0));
                    } else {
                        points.add(new Rank(x - 1, newY, 0));
                    }
                }
                if (isNewPixel(points, x, newY)) {
                    if (isSwap) {
                        points.add(0, new Rank(x, newY, 0));
                    } else {
                        points.add(new Rank(x, newY, 0));
                    }
                }
            } else {
                int newY = (int) Math.floor(y);
                // Of the two cells in row newY, only the one the line occupies is kept: the right
                // one when y grows, the left one when it falls.
                int stayX = yGrows ? x : x - 1;
                if (isNewPixel(points, stayX, newY)) {
                    if (isSwap) {
                        points.add(0, new Rank(stayX, newY, 0));
                    } else {
                        points.add(new Rank(stayX, newY, 0));
                    }
                }
            }
        }
        return points;
    }

    /**
     * A cell matches when its column equals minRank and its row equals maxRank. The scan is
     * linear, so each check costs time in proportion to the list length.
     */
    private boolean isNewPixel(List<Rank> points, int x, int newY) {
        for (int i = 0; i < points.size(); i++) {
            if (x == points.get(i).minRank && newY == points.get(i).maxRank) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors rasterizeShallow with rows and columns swapped, for absolute slopes above 1.
     * Example: (0,0) to (1,3) meets the row lines at x ≈ 0.67, 1.0 and 1.33. The crossing at 1.0
     * adds only (1,2), so the result is (0,0), (0,1), (1,2), (1,3).
     */
    private List<Rank> rasterizeSteep(int column1, int column2, int rank1,
                                      int rank2) {
        float x1 = column1 + 0.5f;
        float x2 = column2 + 0.5f;
        float y1 = rank1 + 0.5f;
        float y2 = rank2 + 0.5f;

        List<Rank> points = new ArrayList<Rank>();
        boolean isSwap = false;

        // walk the rows top to bottom; points of a reversed line are prepended
        if (rank1 > rank2) {
            isSwap = true;
            int yTemp = rank2;
            rank2 = rank1;
            rank1 = yTemp;
        }
        // The slope here is the column change per row. Its sign picks which cell of column newX is
        // kept at a corner crossing.
        boolean xGrows = (x2 - x1) / (y2 - y1) > 0;
        for (int y = rank1 + 1; y <= rank2; y++) {
            // x is where the line meets the border between row y - 1 and row y.
            float x = (y - y1) * (x2 - x1) / (y2 - y1) + x1;
            if (!isAlignedToTenth(x)) {
                int newX = (int) Math.floor(x);
                if (isNewPixel(points, newX, y - 1)) {
                    if (isSwap) {
                        points.add(0, new Rank(newX, y - 1, 0));
                    } else {
                        points.add(new Rank(newX, y - 1, 0));
                    }
                }
                if (isNewPixel(points, newX, y)) {
                    if (isSwap) {
                        points.add(0, new Rank(newX, y, 0));
                    } else {
                        points.add(new Rank(newX, y, 0));
                    }
                }
            } else {
                int newX = (int) Math.floor(x);
                int stayY = xGrows ? y : y - 1;
                if (isNewPixel(points, newX, stayY)) {
                    if (isSwap) {
                        points.add(0, new Rank(newX, stayY, 0));
                    } else {
                        points.add(new Rank(newX, stayY, 0));
                    }
                }
            }
        }
        return points;
    }

    /**
     * True when num lies less than about 0.1 above the integer at or below it. For 2.05, floor is
     * 2 and floor(20.5) is 20, so it is true; for 2.5, 25 differs from 20, so it is false.
     * Negative values behave the same way: -0.95 sits 0.05 above -1 and gives true.
     */
    private boolean isAlignedToTenth(float num) {
        int wholeCoordinate = (int) Math.floor(num);
        int scaledUpCoordinate = (int) Math.floor(10 * num);
        if (wholeCoordinate * 10 == scaledUpCoordinate) {
            return true;
        }
        return false;
    }
}
