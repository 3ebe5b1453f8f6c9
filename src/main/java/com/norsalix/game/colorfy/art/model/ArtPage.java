/*
 * Holds one section of a picture: its id, its cells copied into Points, a counter of filled cells
 * and a step number. Package-level methods change the counter and the step, and isFilled compares
 * the counter with the number of points.
 */
package com.norsalix.game.colorfy.art.model;

import android.graphics.Point;

import java.util.ArrayList;

public class ArtPage {
    private Point[] points;
    private int id;
    private int filledCount = 0;
    private int step;

    public ArtPage(int id, ArrayList<Rank> cells) {
        this.id = id;
        if (cells != null) {
            points = new Point[cells.size()];
            for (int i = 0; i < cells.size(); i++) {
                Rank p = cells.get(i);
                // The Rank's minRank becomes the point's x and its maxRank becomes its y.
                points[i] = new Point(p.minRank, p.maxRank);
            }
        }

    }

    public boolean isFilled() {
        return filledCount == points.length;
    }

    public int getId() {
        return id;
    }

    void addFilled(int count) {
        filledCount += count;
    }

    void increment() {
        filledCount++;
    }

    void decrement() {
        filledCount--;
    }

    public int getFilledCount() {
        return filledCount;
    }

    public Point[] getPoints() {
        return points;
    }


    public int getStep() {
        return step;
    }

    void setStep(int step) {
        this.step = step;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ArtPage) {
            // Two pages with the same id are equal, whatever their points or counts.
            return this.id == ((ArtPage) o).id;
        }
        return false;
    }
}
