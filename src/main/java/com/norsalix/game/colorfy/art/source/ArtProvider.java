/*
 * Declares the data source for one colouring picture: cells as Rank values grouped into ArtPage
 * sections, painted and total counts per colour, lookups by pixel position, and the image and
 * preview bitmaps with their size. Callers register Listener objects for cell changes and one
 * TaskQueue listener for updates, and call save and release on the provider. Callback has a single
 * onDone method with no arguments. findUnpaintedCell returns a cell of the given colour.
 */
package com.norsalix.game.colorfy.art.source;

import android.graphics.Bitmap;

import com.norsalix.game.colorfy.art.model.ArtPage;
import com.norsalix.game.colorfy.art.model.Rank;
import com.norsalix.game.colorfy.framework.utils.TaskQueue;

import java.util.List;

public interface ArtProvider {
    interface Listener {
        /**
         * Receives the colour and its completed flag of each cell change. Register it through
         * addChangeListener.
         */
        void onCellChanged(int color, boolean completed);
    }

    interface Callback {
        void onDone();
    }


    void setPoints(List<Rank> points, int count);

    void release();

    List<ArtPage> getSections();

    int getColorAt(int x, int y);

    int getPaintedCount(int color);




    Rank getCell(int section, int x);

    int getStepOf(int regionId);

    int getCellCount(int color);

    int getCellCount();

    int getPaintedCount();

    Bitmap getImage();

    Bitmap getPreview();

    int getImageHeight();

    int getFillColorAt(int x, int y);

    List<Rank> getRegionAt(int x, int y);

    List<Rank> getCells();

    void setUpdateListener(TaskQueue.TaskListener updateListener);

    void save();

    void setCell(int section, int x, int value);

    boolean isComplete();

    int getImageWidth();

    void addChangeListener(Listener listener);

    void removeChangeListener(Listener listener);

    Rank findUnpaintedCell(int color);

    boolean isLoaded();

    String getName();
}
