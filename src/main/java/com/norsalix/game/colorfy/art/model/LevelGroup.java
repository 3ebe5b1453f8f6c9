package com.norsalix.game.colorfy.art.model;

import java.util.ArrayList;

/**
 * Plain holder. levels stays null until setLevels is called, and the counts are not checked
 * against the size of levels.
 */
public class LevelGroup {

    private ArrayList<Rank> levels;
    private String name;
    private int unlockedCount;
    private int totalCount;

    public ArrayList<Rank> getLevels() {
        // Returns the stored list itself, not a copy.
        return levels;
    }

    public void setLevels(ArrayList<Rank> levels) {
        this.levels = levels;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUnlockedCount() {
        return unlockedCount;
    }

    public void setUnlockedCount(int unlockedCount) {
        this.unlockedCount = unlockedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

}
