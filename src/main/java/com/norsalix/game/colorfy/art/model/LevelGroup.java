package com.norsalix.game.colorfy.art.model;

import java.util.ArrayList;

/**
 * Plain holder. cells stays null until setCells is called, and the sizes are not checked
 * against the cells.
 */
public class LevelGroup {

    private ArrayList<Rank> cells;
    private String name;
    private int width;
    private int height;

    public ArrayList<Rank> getCells() {
        // Returns the stored list itself, not a copy.
        return cells;
    }

    public void setCells(ArrayList<Rank> cells) {
        this.cells = cells;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

}
