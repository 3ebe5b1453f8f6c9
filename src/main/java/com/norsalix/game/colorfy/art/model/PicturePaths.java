/*
 * Builds the file system paths the game reads and writes. Config CSVs and picture images live
 * under a resource directory inside the app's files directory. Per-picture progress folders live
 * under a separate `pictures` root, each named by the picture's image path. Which picture CSV and
 * level CSV are used depends on `AbTestConfig`. The asset path is relative, covering only the
 * config folder and file name.
 */
package com.norsalix.game.colorfy.art.model;

import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.framework.config.AbTestConfig;

public class PicturePaths {

    public static String getResourceDir() {
        // Ends with a slash, so callers append names directly, while `getPicturesRootDir` has none
        // and needs `"/"` added.
        return com.ihs.app.framework.AppContext.getContext().getFilesDir() + "/resource/";
    }

    public static String getConfigDir() {
        return getResourceDir() + getConfigFolderName();
    }

    public static String getConfigFolderName() {
        return "Config/";
    }


    public static String getPicturesDir() {
        return getResourceDir() + "Pictures/";
    }

    public static String getPictureCsvPath() {
        return getConfigDir() + getPictureCsvName();
    }

    public static String getPictureCsvName() {
        return AbTestConfig.isGrayOnlyMode() ? "picture_auto_refresh.csv" : "picture.csv";
    }

    public static String getLevelCsvPath() {
        return getConfigDir() + AbTestConfig.getLevelCsv();
    }

    public static String getLevelCommonCsvPath() {
        return getConfigDir() + "Level_Common.csv";
    }

    public static String getLevelUpUnlockCsvPath() {
        return getConfigDir() + "Levelup_unlock_picture.csv";
    }

    public static String getGainExpPerDayCsvPath() {
        return getConfigDir() + "GainExpPerDay.csv";
    }

    public static String getPictureCsvAssetPath() {
        return getConfigFolderName() + getPictureCsvName();
    }

    public static String getPictureFilePath(PictureLevel item) {
        return getPicturesDir() + item.getImagePath();
    }

    public static String getGifFilePath(PictureLevel item) {
        // Every occurrence of `.png` is replaced, so `Fantasy_25.png` becomes `Fantasy_25.gif`,
        // and a name without `.png` is left unchanged.
        return getPicturesDir() + item.getImagePath().replace(".png", ".gif");
    }

    public static String getPictureFolderPath(PictureLevel item) {
        return getPictureFolderPathByName(item.getImagePath());
    }

    public static String getPictureFolderPathByName(String picName) {
        // The folder is named by the full image path, extension included, for example
        // `pictures/Fantasy_25.png`.
        return getPicturesRootDir() + "/" + picName;
    }

    public static String getPicturesRootDir() {
        return com.ihs.app.framework.AppContext.getContext().getFilesDir() + "/pictures";
    }

    public static String getPictureFolderFilePath(PictureLevel image) {
        return getPictureFolderPath(image) + "/" + image.getImagePath();
    }

    public static String getAppendedSequenceFilePath(PictureLevel image) {
        // Keeps the extension: `Fantasy_25.png` gives
        // `pictures/Fantasy_25.png/Fantasy_25.png_Sequence.txt`.
        return getPictureFolderPath(image) + "/" + image.getImagePath() + "_Sequence.txt";
    }

    public static String getSequenceFilePath(PictureLevel image) {
        // Drops the extension: `Fantasy_25.png` gives
        // `pictures/Fantasy_25.png/Fantasy_25_Sequence.txt`.
        return getPictureFolderPath(image) + "/" + image.getImagePath().replace(".png", "_Sequence.txt");
    }

    public static String getSetConfigPath() {
        return getConfigDir() + "set_config.json";
    }

}
