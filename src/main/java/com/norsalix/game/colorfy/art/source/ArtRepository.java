package com.norsalix.game.colorfy.art.source;

import com.norsalix.game.colorfy.data.PictureLevel;

import java.util.List;

/**
 * Store of PictureLevel items. LevelUpManager and RedDotManager hand their background tasks to
 * execute.
 */
public interface ArtRepository {
    byte[] getData();

    int getCount();

    int getSelectedIndex();



    PictureLevel getCurrent();

    PictureLevel getNext();

    void refresh();

    List<PictureLevel> getRecent();

    List<PictureLevel> getAll();

    boolean isInitialized();

    PictureLevel findItem(String picId);

    List<PictureLevel> findItems(List<String> picId);

    int getUnlockedCount();

    void addItem(PictureLevel picture);

    void setItems(List<PictureLevel> pictures, PictureLevel.OpenReason filter);

    void execute(Runnable readable);

}
