/*
 * Passes level groups to PictureFileManager for asynchronous saving and reads raw file bytes
 * through it, with no logic of its own.
 */
package com.norsalix.game.colorfy.art.model;

import com.norsalix.game.colorfy.data.PictureFileManager;

public class ArtBridge {
    public void send(LevelGroup levelGroup) {
        PictureFileManager.getInstance().saveLevelAsync(levelGroup);
    }

    public byte[] loadData(String path) {
        return PictureFileManager.getInstance().readFileBytes(path);
    }
}
