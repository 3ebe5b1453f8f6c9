/*
 * Reads the bomb pattern as integers from JSON asset files, one file per radius step, and keeps
 * the combined list for callers.
 */
package com.norsalix.game.colorfy.painting.tool;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ihs.app.framework.AppContext;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.painting.PropManager;

import java.util.ArrayList;
import java.util.Arrays;

public class BombLoader {
    /**
     * The constructor replaces this with PropManager.getBombRadius before loading, so the initial
     * 5 never decides which files are read.
     */
    private int radius = 5;
    private ArrayList<Integer> bombs;


    public BombLoader() {
        this.radius = PropManager.getBombRadius();
        this.bombs = loadBombs();
    }

    public ArrayList<Integer> getBombs() {
        return this.bombs;
    }

    private ArrayList<Integer> loadBombs() {
        ArrayList<Integer> bombs = new ArrayList<>();
        Gson gson = new Gson();

        // Asset files are numbered from 1 to radius inclusive. Their arrays are concatenated
        // in file order.
        for (int i = 1; i <= radius; i++) {
            final String bombJson = "bomb/bomb_" + String.valueOf(i) + ".json";
            String json = FileUtils.readAsset(AppContext.getContext(), bombJson);
            // Each asset must hold a JSON integer array. A radius below 1 reads no file and leaves
            // the list empty.
            Integer[] fromJson = gson.fromJson(json, new TypeToken<Integer[]>() {}.getType());
            bombs.addAll(Arrays.asList(fromJson));
        }
        return bombs;
    }

}
