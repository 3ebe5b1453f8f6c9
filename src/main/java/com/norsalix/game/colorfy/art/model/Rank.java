/*
 * Holds a rank's minimum and maximum bounds, its current value and a bonus that starts at 0.
 */
package com.norsalix.game.colorfy.art.model;

public class Rank {

    public int minRank;
    public int maxRank;
    protected int currentRank;
    protected int bonus=0;

    public Rank(int min,int max,int rank){
        this.minRank =min;
        this.maxRank=max;
        this.currentRank=rank;
    }

    /**
     * Zero never matches, even when `currentRank` is 0. Otherwise only exact equality with
     * `currentRank` counts; the min and max bounds are not consulted.
     */
    public boolean matchesRank(int rank) {
        if(rank==0){
            return false;
        }
        return currentRank==rank ? true : false;
    }

    public int getCurrentRank(){
        return currentRank;
    }

    public int getBonus(){
        return bonus;
    }

}
