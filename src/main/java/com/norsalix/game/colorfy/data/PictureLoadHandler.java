package com.norsalix.game.colorfy.data;

/**
 * Hook run on the database thread once PictureManager has loaded the picture map. Nothing needs
 * extra work at that point yet.
 */
public class PictureLoadHandler {

    private static PictureLoadHandler instance;

    public static PictureLoadHandler getInstance() {
        if (instance == null) {
            synchronized (PictureLoadHandler.class) {
                if (instance == null) {
                    instance = new PictureLoadHandler();
                }
            }
        }
        return instance;
    }

    private PictureLoadHandler() {
    }

    public void onPicturesLoaded() {
    }
}
