/*
 * Declares the store of picture levels: counts, the default and last picture, the My Art and daily
 * challenge lists, lookups by one picture id or by a list of ids, total finished experience, and
 * the open reason set for pictures. execute accepts a Runnable as a task.
 */
package com.norsalix.game.colorfy.art.source;

import com.norsalix.game.colorfy.data.PictureLevel;

import java.util.List;

public interface ArtRepository {
    byte[] getData();

    int countLevelPictures();

    int getSelectedIndex();



    PictureLevel getDefaultPicture();

    PictureLevel getLastPicture();

    void refresh();

    List<PictureLevel> getMyArt();

    List<PictureLevel> getDailyChallenges();

    boolean isInitialized();

    PictureLevel findItem(String picId);

    List<PictureLevel> findItems(List<String> picId);

    int getTotalFinishedExp();

    void setLastPicture(PictureLevel picture);

    void setOpenReason(List<PictureLevel> pictures, PictureLevel.OpenReason reason);

    void execute(Runnable task);

}
