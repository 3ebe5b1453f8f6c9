package com.norsalix.game.colorfy.data;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import com.norsalix.game.colorfy.art.model.LevelGroup;
import com.norsalix.game.colorfy.art.model.PicturePaths;
import com.norsalix.game.colorfy.art.model.Rank;
import com.talsaria.analytics.AppLogger;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes and reads a picture's saved progress under files/pictures/&lt;name&gt;/:
 * "&lt;name&gt;", a PNG of the painted cells in their current colours, and
 * "&lt;name without .png&gt;_Sequence.txt", the painted cells in painting order as big-endian int
 * pairs (x, y). Saves run one at a time on their own thread.
 */
public class PictureFileManager {

    private static PictureFileManager instance;

    private Handler saveHandler;

    public static PictureFileManager getInstance() {
        if (instance == null) {
            synchronized (PictureFileManager.class) {
                if (instance == null) {
                    instance = new PictureFileManager();
                }
            }
        }
        return instance;
    }

    private PictureFileManager() {
        HandlerThread saveThread = new HandlerThread("picture_save_thread");
        saveThread.start();
        saveHandler = new Handler(saveThread.getLooper());
    }

    public void saveLevelAsync(final LevelGroup levelGroup) {
        saveHandler.post(new Runnable() {
            @Override
            public void run() {
                saveLevel(levelGroup);
            }
        });
    }

    private void saveLevel(LevelGroup levelGroup) {
        String name = levelGroup.getName();
        List<Rank> cells = levelGroup.getCells();
        int width = levelGroup.getWidth();
        int height = levelGroup.getHeight();
        File folder = new File(PicturePaths.getPictureFolderPathByName(name));
        folder.mkdirs();

        // Erased cells stay in the list with colour 0 and are left transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (Rank cell : cells) {
            if (cell.getBonus() != 0) {
                bitmap.setPixel(cell.minRank, cell.maxRank, cell.getBonus());
            }
        }
        // Same file names as Picture.getProgressPath() and PicturePaths.getSequenceFilePath().
        OutputStream pngOut = null;
        DataOutputStream sequenceOut = null;
        try {
            pngOut = new FileOutputStream(new File(folder, name));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngOut);

            sequenceOut = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(new File(folder, name.replace(".png", "_Sequence.txt")))));
            for (Rank cell : cells) {
                sequenceOut.writeInt(cell.minRank);
                sequenceOut.writeInt(cell.maxRank);
            }
        } catch (IOException e) {
            AppLogger.log("save_picture_failed_" + name + "_" + e.getMessage());
        } finally {
            close(pngOut);
            close(sequenceOut);
            bitmap.recycle();
        }
    }

    /**
     * Returns the whole file, or an empty array when it is missing or cannot be read.
     */
    public byte[] readFileBytes(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return new byte[0];
        }
        byte[] data = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return new byte[0];
        } finally {
            close(in);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
