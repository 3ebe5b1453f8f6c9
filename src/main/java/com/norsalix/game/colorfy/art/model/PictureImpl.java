/*
 * Builds paintable cells from a picture's fully opaque pixels, groups them by target colour into
 * ArtPage progress counters and into four-connected same-colour regions, and tracks which cells
 * have been painted. The constructor posts initialize() to a worker thread shared by all
 * instances; it decodes the source bitmap, labels regions, replays saved progress from a progress
 * bitmap plus either a coordinate file or a JSON cell list, then sets ready on the main looper and
 * starts the callback queue. Painting calls update the per-colour counters, the filledCells list
 * and the per-colour index of unpainted cells, then report filled or unfilled colours to weakly
 * held listeners and set the host's status. A timer saves a copy of filledCells through ArtBridge
 * whenever progress changed, until release() stops it. Initialization, index lookups and removals,
 * and the save snapshot synchronize on this object.
 */
package com.norsalix.game.colorfy.art.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.talsaria.analytics.AppLogger;
import com.talsaria.util.DelayedRunner;
import com.ihs.app.framework.AppContext;
import com.ihs.commons.config.AppConfig;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;
import com.norsalix.game.colorfy.framework.utils.TaskQueue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PictureImpl implements ArtProvider {

    private final String TAG = "PictureImpl";
    private ArtBridge storage;
    /**
     * ready turns true only on the main looper once initialize() has finished, and save() does
     * nothing before that; released is set by release() so a late init callback won't start the
     * queue; dirty is set by each progress change and cleared after each save.
     */
    private boolean ready = false, released = false, dirty;
    private Bitmap sourceBitmap;
    private Bitmap savedBitmap;
    private int width;
    private int height;
    /**
     * Counts the fully opaque cells that joined a colour group in buildCells; getCells compares
     * filledCells against it.
     */
    private int totalCells;
    private int accumulatedAmount;

    /**
     * Per-pixel region label, indexed [x][y]; pixels without a cell keep 0 because labels start at
     * 1.
     */
    private int[][] regionIds;
    /**
     * Maps each label straight to its current root label; merges rewrite every affected entry, so
     * one lookup is enough and no chain has to be followed.
     */
    private int[] regionRoots;

    /**
     * Keyed by target colour; insertion order is the step order set in sortRegions, so loops over
     * it visit step 1 first.
     */
    private final LinkedHashMap<Integer, ArtPage> regions = new LinkedHashMap<>();
    /**
     * Cells added as painted or restored, in that order; save() persists a copy of it.
     */
    private ArrayList<Rank> filledCells = new ArrayList<>();
    private ArtProvider.Callback controller;
    private List<WeakReference<ArtProvider.Listener>> listeners = new ArrayList<>();
    private PictureLevel host;
    /**
     * Last fill state sent to listeners for each colour; notifyRegionState uses it to send an
     * unfilled notice only when a colour drops out of the filled state.
     */
    private Map<Integer, Boolean> paintingFlags = new LinkedHashMap<>();
    private Rank[][] cells;
    private boolean completed = false;

    /**
     * Per target colour, cells not yet painted, keyed by cellKey; buildCells fills it and painting
     * removes entries, so findUnpaintedCell can pick a remaining cell.
     */
    private Map<Integer, Map<String, Rank>> cellIndex = new HashMap<>();
    private int nextRegionId = 1;
    /**
     * Cell lists of the connected regions, keyed by root label only; non-root labels reach their
     * list through regionRoots.
     */
    private Map<Integer, List<Rank>> regionCells = new HashMap<>();
    /**
     * Started on the main looper after loading, stopped by release().
     */
    private TaskQueue callbackQueue = new TaskQueue();

    PictureImpl(PictureLevel host, ArtProvider.Callback controller) {
        this.host = host;
        this.controller = controller;

        // The worker thread is static, so all instances share one thread and it is created only on
        // first construction.
        if (workerThread == null) {
            workerThread = new HandlerThread("nopaint");
            workerThread.start();
        }
        saveHandler = new DelayedRunner();
        // Read from config once per process, in seconds, falling back to 60.
        if (saveIntervalSeconds == null) {
            saveIntervalSeconds = AppConfig.getInt(60, new String[]{"Application", "Save_paint_progress"});
        }
        scheduleSave();

        // Both runners use the worker thread's looper, so initialization and deferred index
        // removals run off the caller's thread.
        cacheHandler = new DelayedRunner(workerThread.getLooper());
        initHandler = new DelayedRunner(workerThread.getLooper());
        // initialize() holds this object's lock for its whole run, so synchronized methods such as
        // findUnpaintedCell, getPreview and the save snapshot wait for loading to finish.
        initHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (PictureImpl.this) {
                    initialize();
                }
            }
        });
    }

    private Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            // Saves only when something changed since the last save, then schedules the next run,
            // which keeps the save cycle repeating until release() cancels it.
            saveHandler.cancel(null);
            if (dirty) {
                save();
            }
            scheduleSave();
        }
    };

    /**
     * The delay is in milliseconds; the default of 60 seconds gives 60000.
     */
    private void scheduleSave() {
        saveHandler.postDelayed(saveTask, saveIntervalSeconds * 1000);
    }

    private void initialize() {
        // Order matters: storage must exist before progress is read, the bitmap must set width,
        // height and the cell grid before buildCells, and buildCells must create the colour groups
        // before restored colours can update their counters.
        storage = new ArtBridge();
        loadSourceBitmap();
        buildCells();
        // When the progress bitmap restored pixel colours, the sequence readers below only rebuild
        // filledCells; otherwise they also colour the cells themselves.
        boolean progressRestored = restoreSavedPixels();
        if (hasSavedProgress()) {
            loadCellCoordinates(!progressRestored);
        } else {
            loadCells(!progressRestored);
        }
        accumulatedAmount = loadAccumulatedAmount();

        // ready is set on the main looper only after all loading finishes. The queue is not
        // started if release() already ran.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (!released) {
                    callbackQueue.start();
                }
            }
        });
    }

    private void loadSourceBitmap() {
        byte[] data = FileUtils.readBytes(PicturePaths.getPictureFilePath(host));
        // The grid is indexed [x][y]; entries stay null for pixels that never become cells.
        sourceBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        width = sourceBitmap.getWidth();
        height = sourceBitmap.getHeight();
        cells = new Rank[width][height];
    }

    private void buildCells() {
        // getPixels fills row by row, so pixel (x, y) sits at width * y + x; with width 5, (2, 1)
        // is index 7.
        int[] allPixels = new int[width * height];
        regionIds = new int[width][height];
        // Ids run from 1 up to one per cell, so index width * height is used too.
        regionRoots = new int[width * height + 1];

        HashMap<Integer, ArrayList<Rank>> regionEntries = new HashMap<>();
        sourceBitmap.getPixels(allPixels, 0, sourceBitmap.getWidth(), 0, 0, width, height);

        // Scanning column by column with y inside means the left and upper neighbours of each
        // pixel are already labelled when assignRegion sees it, which the labelling depends on.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int cur = width * y + x;
                int cr = allPixels[cur];
                // Only fully opaque pixels become cells; anything with partial transparency is
                // left as a null cell and counts as outside the picture.
                if (Color.alpha(cr) == 0xFF) {
                    Rank pixel = new Rank(x, y, cr);
                    cells[x][y] = pixel;
                    if (cr == 0) {
                        continue;
                    }
                    ArrayList<Rank> entries = regionEntries.get(cr);
                    // The first pixel of a new colour creates its group, its label index and its
                    // unpainted-cell index together, so the three maps share the same colour keys.
                    if (entries == null) {
                        entries = new ArrayList<>(width * height);
                        regionEntries.put(cr, entries);
                        regionIdIndex.put(cr, new HashMap<String, Integer>());
                        cellIndex.put(cr, new HashMap<String, Rank>());
                    }
                    entries.add(pixel);
                    assignRegion(x, y, cr);
                    cellIndex.get(cr).put(cellKey(x, y), pixel);
                    totalCells++;
                }
            }
        }

        sortRegions(regionEntries);
    }

    /**
     * Number of separate connected regions per colour, raised when a new label is started and
     * lowered when a merge joins two regions; sortRegions divides by it.
     */
    private Map<Integer, Integer> regionTotals = new HashMap<>();

    private void incrementRegionTotal(int fillColor) {
        if (regionTotals.containsKey(fillColor)) {
            int total = regionTotals.get(fillColor);
            regionTotals.put(fillColor, total + 1);
        } else {
            regionTotals.put(fillColor, 1);
        }
    }

    private void decrementRegionTotal(int fillColor) {
        if (regionTotals.containsKey(fillColor)) {
            int total = regionTotals.get(fillColor);
            regionTotals.put(fillColor, total - 1);
        }
    }


    /**
     * Union-style labelling: a pixel joins the region of its upper or left neighbour of the same
     * target colour, starts a new label when neither matches, and when both match but have
     * different roots the two regions are merged under a fresh label. Each case records the
     * pixel's label under its cellKey-form key in regionIdIndex for the colour.
     */
    private void assignRegion(int x, int y, int fillColor) {
        Map<String, Integer> entries = regionIdIndex.get(fillColor);
        if (entries == null) {
            return;
        }
        String k = String.valueOf(x) + RegionId + String.valueOf(y);
        // The first pixel has no neighbours to join.
        if (x == 0 && y == 0) {
            List<Rank> vec = new ArrayList<>();
            vec.add(cells[x][y]);
            regionIds[x][y] = nextRegionId;
            regionRoots[regionIds[x][y]] = regionIds[x][y];
            regionCells.put(nextRegionId++, vec);
            incrementRegionTotal(fillColor);
        } else if (x == 0 && y > 0) {
            // In the first column only the upper neighbour can be joined.
            if (cells[x][y - 1] != null
                    && cells[x][y - 1].getCurrentRank() == fillColor) {
                regionCells.get(regionRoots[regionIds[x][y - 1]]).add(cells[x][y]);
                regionIds[x][y] = regionIds[x][y - 1];
            } else {
                List<Rank> vec = new ArrayList<>();
                vec.add(cells[x][y]);
                regionIds[x][y] = nextRegionId;
                regionRoots[regionIds[x][y]] = regionIds[x][y];
                regionCells.put(nextRegionId++, vec);
                incrementRegionTotal(fillColor);
            }
        } else if (x > 0 && y == 0) {
            // In the first row only the left neighbour can be joined.
            if (cells[x - 1][y] != null
                    && cells[x - 1][y].getCurrentRank() == fillColor) {
                regionCells.get(regionRoots[regionIds[x - 1][y]]).add(cells[x][y]);
                regionIds[x][y] = regionIds[x - 1][y];
            } else {
                List<Rank> vec = new ArrayList<>();
                vec.add(cells[x][y]);
                regionIds[x][y] = nextRegionId;
                regionRoots[regionIds[x][y]] = regionIds[x][y];
                regionCells.put(nextRegionId++, vec);
                incrementRegionTotal(fillColor);
            }
        } else {
            // Inner pixels can match both neighbours, so both must be checked before the cell is
            // added.
            if (cells[x][y - 1] != null
                    && cells[x][y - 1].getCurrentRank() == fillColor) {
                if (cells[x - 1][y] != null
                        && cells[x - 1][y].getCurrentRank() == fillColor) {
                    // Different roots mean the pixel links two regions that were separate so far.
                    // For example, with the left neighbour rooted at 4, the upper one at 7 and
                    // nextRegionId 9, both cell lists move under key 9, every label rooted at 4 or
                    // 7 now maps to 9, the pixel gets 9 and the colour's region count drops by
                    // one.
                    if (regionRoots[regionIds[x - 1][y]] != regionRoots[regionIds[x][y - 1]]) {
                        List<Rank> vec = regionCells.get(regionRoots[regionIds[x - 1][y]]);
                        vec.add(cells[x][y]);
                        regionIds[x][y] = regionIds[x - 1][y];
                        vec.addAll(regionCells.get(regionRoots[regionIds[x][y - 1]]));
                        regionCells.remove(regionRoots[regionIds[x][y - 1]]);
                        regionCells.remove(regionRoots[regionIds[x - 1][y]]);
                        int root2 = regionRoots[regionIds[x][y - 1]];
                        int root1 = regionRoots[regionIds[x - 1][y]];
                        // Rewrites every label issued so far, keeping each label one lookup away
                        // from its root.
                        for (int i = 0; i < nextRegionId; i++) {
                            if (regionRoots[i] == root2 || regionRoots[i] == root1) {
                                regionRoots[i] = nextRegionId;
                            }
                        }
                        regionIds[x][y] = nextRegionId;
                        regionRoots[regionIds[x][y]] = regionIds[x][y];
                        regionCells.put(nextRegionId++, vec);
                        decrementRegionTotal(fillColor);
                        // The label is stored here because the return skips the shared store at
                        // the end.
                        entries.put(k, regionIds[x][y]);
                        return;
                    }
                    // Same root: both neighbours already belong to one region, so the pixel simply
                    // joins it.
                    regionCells.get(regionRoots[regionIds[x - 1][y]]).add(cells[x][y]);
                    regionIds[x][y] = regionIds[x - 1][y];
                } else {
                    regionCells.get(regionRoots[regionIds[x][y - 1]]).add(cells[x][y]);
                    regionIds[x][y] = regionIds[x][y - 1];
                }
            } else {
                if (cells[x - 1][y] != null
                        && cells[x - 1][y].getCurrentRank() == fillColor) {
                    regionCells.get(regionRoots[regionIds[x - 1][y]]).add(cells[x][y]);
                    regionIds[x][y] = regionIds[x - 1][y];
                } else {
                    List<Rank> vec = new ArrayList<>();
                    vec.add(cells[x][y]);
                    regionIds[x][y] = nextRegionId;
                    regionRoots[regionIds[x][y]] = regionIds[x][y];
                    regionCells.put(nextRegionId++, vec);
                    incrementRegionTotal(fillColor);
                }
            }
        }
        entries.put(k, regionIds[x][y]);
    }

    /**
     * Returns the four-connected region of the cell's target colour containing (x, y), found
     * through its stored label and that label's root; the coordinates must name an existing cell,
     * and the list returned is the stored one, not a copy.
     */
    @Override
    public List<Rank> getRegionAt(int x, int y) {
        String k = String.valueOf(x) + RegionId + String.valueOf(y);
        int regionId = regionIdIndex.get(cells[x][y].currentRank).get(k);
        return regionCells.get(regionRoots[regionId]);
    }

    /**
     * Returns some cell of the colour still in the unpainted index, or null when the colour is
     * unknown or all its cells are painted; HashMap order decides which one.
     */
    @Override
    public Rank findUnpaintedCell(int color) {
        synchronized (this) {
            Map<String, Rank> entries = cellIndex.get(color);
            if (entries != null) {
                for (Map.Entry<String, Rank> entry : entries.entrySet()) {
                    return entry.getValue();
                }
            }
            return null;
        }
    }

    /**
     * Per target colour, maps each cell's key to the label it got in assignRegion.
     */
    private Map<Integer, Map<String, Integer>> regionIdIndex = new HashMap<>();
    private static final String RegionId = "_";

    /**
     * Orders colours by average cells per connected region, largest first, using integer division,
     * and numbers them from step 1. For example, a colour with 100 cells in 2 regions scores 50
     * and one with 90 cells in 1 region scores 90, so the second gets step 1.
     */
    private void sortRegions(final HashMap<Integer, ArrayList<Rank>> vecmap) {
        List<Map.Entry<Integer, ArrayList<Rank>>> list = new ArrayList<>(
                vecmap.entrySet());
        Collections
                .sort(list,
                        new Comparator<Map.Entry<Integer, ArrayList<Rank>>>() {
                            @Override
                            public int compare(
                                    final Map.Entry<Integer, ArrayList<Rank>> o1,
                                    final Map.Entry<Integer, ArrayList<Rank>> o2) {
                                int color1 = o2.getKey();
                                int color2 = o1.getKey();
                                int total1 = vecmap.get(color1).size();
                                int total2 = vecmap.get(color2).size();
                                int factor1 = regionTotals.get(color1);
                                int factor2 = regionTotals.get(color2);
                                return total1 / factor1 - total2 / factor2;
                            }
                        });
        int i = 0;
        while (i < list.size()) {
            Integer color = list.get(i).getKey();
            ArrayList<Rank> points = vecmap.get(color);
            ArtPage task = new ArtPage(color, points);
            // Steps start at 1 because i is incremented before use.
            task.setStep(++i);

            this.regions.put(color, task);
        }
    }

    /**
     * Reads the saved progress bitmap and applies each non-zero pixel's colour to the matching
     * cell; returns false when there is no file or it cannot be decoded.
     */
    private boolean restoreSavedPixels() {
        File file = new File(host.getProgressPath());
        if (!file.exists()) {
            return false;
        }

        savedBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(storage.loadData(host.getProgressPath())));
        if (savedBitmap == null) {
            AppLogger.log("PictureImpl.java,line184");
            return false;
        }

        int[] pixels = new int[width * height];
        // Uses the source width as stride, so the saved image is read as having the source
        // picture's dimensions.
        savedBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, width, height);

        // 标记已保存的 cell
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int clor = pixels[width * y + x];
                // A zero pixel was never painted and is skipped, as are pixels that have no cell.
                if (clor == 0) {
                    continue;
                } else {
                    Rank cell = cells[x][y];
                    if (cell == null) {
                        continue;
                    }
                    applyColor(cell, clor);
                }
            }
        }
        return true;
    }

    /**
     * Builds with a version code above 34 take the coordinate-file path in every case; older ones
     * take it only when that file exists.
     */
    private boolean hasSavedProgress() {
        if (AppContext.getInfo().versionCode > 34) {
            return true;
        }
        return new File(PicturePaths.getSequenceFilePath(host)).exists();
    }

    /**
     * Reads painted cells from a JSON list. With init set, each listed cell with a non-zero target
     * colour is coloured in the grid at its minRank, maxRank position and the listed object is
     * added to filledCells; without it every listed object is added as is. Missing data leaves
     * progress empty.
     */
    private void loadCells(boolean init) {
        String path = PicturePaths.getAppendedSequenceFilePath(host);
        String str = null;
        try {
            byte[] data = storage.loadData(path);
            if (data == null) {
                return;
            }
            str = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (str==null){
            return;
        }
        CopyOnWriteArrayList<Rank> cellsForPainting = new Gson().fromJson(convert(str), new TypeToken<CopyOnWriteArrayList<Rank>>() {}.getType());
        if (init) {
            for (int i = 0; i < cellsForPainting.size(); i++) {
                Rank cell = cellsForPainting.get(i);
                if (cell.getCurrentRank() != 0) {
                    fillCellAt(cell.minRank, cell.maxRank, cell.getCurrentRank());
                    filledCells.add(cell);
                }
            }
        } else {
            filledCells.addAll(cellsForPainting);
        }
    }

    /**
     * Parses the text and writes it back as pretty-printed JSON, so Gson receives the same content
     * in normalised form.
     */
    private String convert(String str) {
        return new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(new JsonParser().parse(str));
    }

    /**
     * Reads the coordinate file as a stream of int pairs, x then y, in DataInputStream's
     * big-endian format. Pairs outside the picture or on a non-cell pixel are skipped; with init
     * set each cell is coloured with its own target colour, and every accepted cell is added to
     * filledCells.
     */
    private void loadCellCoordinates(boolean init) {
        String path = PicturePaths.getSequenceFilePath(host);
        try {
            InputStream i = new ByteArrayInputStream(storage.loadData(path));
            DataInputStream in = new DataInputStream(i);
            int counter = 0;
            int x = 0, y = 0;
            try {
                while (true) {
                    if (counter == 0) {
                        x = in.readInt();
                    } else if (counter == 1) {
                        y = in.readInt();
                    }
                    counter++;
                    // A pair is complete only after both reads; an odd trailing value ends in EOF
                    // and is dropped.
                    if (counter == 2) {
                        counter = 0;
                        if (isOutOfBounds(x, y)) {
                            continue;
                        }
                        Rank cell = cells[x][y];
                        if (cell == null) {
                            continue;
                        }
                        if (init) {
                            applyColor(cell, cell.getCurrentRank());
                        }
                        filledCells.add(cell);
                    }
                }
            } catch (EOFException e) {
                i.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLoaded() {
        return ready;
    }

    @Override
    public void setUpdateListener(TaskQueue.TaskListener callback) {
        callbackQueue.setListener(callback);
    }

    @Override
    public String getName() {
        return host.getImagePath();
    }

    /**
     * Builds a fresh faded copy of the source on each call.
     */
    @Override
    public synchronized Bitmap getPreview() {
        return fadedGrey(sourceBitmap);
    }

    /**
     * The given picture in faded grey, the base that unpainted cells show on.
     */
    public static Bitmap fadedGrey(Bitmap source) {
        // Draws the source with saturation 0 (grey) and alpha 128 (about half opacity) onto a new
        // transparent ARGB_8888 bitmap of the same size.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(saturation));
        paint.setAlpha(128);
        canvas.drawBitmap(source, 0, 0, paint);
        return bitmap;
    }

    /**
     * Target colour at (x, y), or 0 outside the picture or on a pixel with no cell.
     */
    @Override
    public int getColorAt(int x, int y) {
        if (isOutOfBounds(x, y)) {
            return 0;
        } else {
            Rank cell = cells[x][y];
            if (cell == null) {
                return 0;
            } else {
                return cell.getCurrentRank();
            }
        }
    }

    /**
     * Colour the cell currently shows, with the same 0 fallbacks as getColorAt.
     */
    @Override
    public int getFillColorAt(int x, int y) {
        if (isOutOfBounds(x, y)) {
            return 0;
        } else {
            Rank cell = cells[x][y];
            if (cell == null) {
                return 0;
            } else {
                return cell.bonus;
            }
        }
    }

    /**
     * Keeps the colour counters in step with a single cell change. If the cell was correct and the
     * new colour differs, its colour's count goes down; if it was wrong and the new colour is its
     * target, the count goes up and the cell is added to filledCells and leaves the unpainted
     * index. Wrong-to-wrong and same-colour changes touch no counter; a red-target cell painted
     * red and then set to blue lowers red's count by one.
     */
    @Override
    public void setCell(int x, int y, int color) {
        if (isOutOfBounds(x, y)) {
            return;
        } else {
            Rank cell = getCell(x, y);
            if (cell == null) {
                return;
            }
            if (cell.getCurrentRank() == cell.getBonus()) {
                if (cell.getCurrentRank() != color) {
                    updateRegionProgress(false, cell, cell.getCurrentRank());
                }
            } else {
                if (cell.getCurrentRank() == color) {
                    updateRegionProgress(true, cell, color);
                    removeCellKey(cell, color);
                }
            }
            // The painted colour is stored after the checks, which compare against the old value.
            cell.bonus = color;
        }
    }

    /**
     * Paints a whole list with one colour, which must have a group in regions, and counts only
     * points that did not already show it: 10 points of which 3 already had the colour add 7. The
     * index removals run later on the worker thread, so the list is read again after this call
     * returns.
     */
    @Override
    public void setPoints(List<Rank> vector, int color) {
        ArtPage task = regions.get(color);
        int size = vector.size();
        for (Rank point : vector) {
            if (point.bonus == color) {
                size--;
            }
            point.bonus = color;
        }
        task.addFilled(size);
        filledCells.addAll(vector);
        notifyRegionState(task, color);
        removeCellsFromIndex(vector, color);
    }

    /**
     * fillColor selects the target colour's group, which must exist.
     */
    private void updateRegionProgress(boolean increment, Rank cell, int fillColor) {
        ArtPage task = regions.get(fillColor);
        if (increment) {
            task.increment();
            filledCells.add(cell);
        } else {
            task.decrement();
        }
        notifyRegionState(task, fillColor);
    }

    /**
     * Marks progress dirty and reports the colour's state. A filled colour is reported every time,
     * and the host becomes FINISHED only when every colour is filled; an unfilled colour sets
     * PAINTING and is reported only if the last report for it was filled, which also clears
     * completed. A null group does nothing.
     */
    private void notifyRegionState(ArtPage regionTask, int sourceColor) {
        if (regionTask == null) {
            return;
        }
        dirty = true;
        if (regionTask.isFilled()) {
            notifyListeners(sourceColor, true);
            if (isComplete()) {
                host.setStatus(Picture.PaintStatus.FINISHED);
                completed = true;
            } else {
                host.setStatus(Picture.PaintStatus.PAINTING);
            }

        } else {
            host.setStatus(Picture.PaintStatus.PAINTING);
            if (paintingFlags.get(sourceColor) != null && paintingFlags.get(sourceColor)) {
                notifyListeners(sourceColor, false);
                if (completed) {
                    completed = false;
                }
            }
        }
    }

    private boolean isOutOfBounds(int x, int y) {
        return x < 0 || x >= width || y < 0 || y >= height;
    }

    /**
     * No bounds check: callers must pass coordinates inside the picture; returns null for pixels
     * without a cell.
     */
    @Override
    public Rank getCell(int x, int y) {
        Rank cell = cells[x][y];
        if (cell == null) {
            return null;
        } else {
            return cell;
        }
    }

    /**
     * Colours the cell at (x, y) if one exists and returns its colour's group, or null when
     * nothing was counted.
     */
    private ArtPage fillCellAt(int x, int y, int color) {
        Rank cell = cells[x][y];
        if (cell == null) {
            return null;
        }
        ArtPage task = applyColor(cell, color);
        return task;
    }

    /**
     * Paints the cell and counts it toward the group of the given colour. Returns null without
     * painting when matchesRank accepts the cell's current painted colour, and returns null after
     * painting but without counting when no group exists for the colour.
     */
    private ArtPage applyColor(Rank cell, int color) {
        if (cell.matchesRank(cell.bonus)) {
            return null;
        }
        cell.bonus = color;
        ArtPage task = regions.get(color);
        if (task == null) {
            return null;
        }
        task.increment();
        removeCellKey(cell, color);
        return task;
    }

    /**
     * Joins x and y with RegionId, so (3, 12) gives 3_12; regionIdIndex keys use the same form.
     */
    String cellKey(int x, int y) {
        return String.valueOf(x) + RegionId + String.valueOf(y);
    }

    /**
     * Drops one cell from its colour's unpainted index under this object's lock; unknown colours
     * are ignored.
     */
    private void removeCellKey(Rank point, int color) {
        synchronized (this) {
            Map<String, Rank> table = cellIndex.get(color);
            if (table != null) {
                table.remove(cellKey(point.minRank, point.maxRank));
            }
        }
    }

    private DelayedRunner initHandler, cacheHandler, saveHandler;

    /**
     * Deferred form of removeCellKey for many cells, run on the worker thread under the same lock;
     * the list is read when the task runs, not when it is posted.
     */
    private void removeCellsFromIndex(final List<Rank> vector, final int color) {
        cacheHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (PictureImpl.this) {
                    Map<String, Rank> indexTable = cellIndex.get(color);
                    if (indexTable != null) {
                        for (Rank point : vector) {
                            indexTable.remove(cellKey(point.minRank, point.maxRank));
                        }
                    }
                }
            }
        });
    }

    /**
     * Iterates over a copy so listeners may add or remove listeners from inside the callback;
     * cleared references are skipped, and the flag is recorded afterwards for notifyRegionState.
     */
    private void notifyListeners(int color, boolean flag) {
        for (WeakReference<ArtProvider.Listener> ref : new ArrayList<>(listeners)) {
            if (ref == null) {
                continue;
            }
            ArtProvider.Listener listener = ref.get();
            if (listener == null) {
                continue;
            }
            listener.onCellChanged(color, flag);
        }
        paintingFlags.put(color, flag);
    }

    /**
     * New list of all colour groups in step order.
     */
    @Override
    public List<ArtPage> getSections() {
        List<ArtPage> vector = new ArrayList<>();
        for (Map.Entry<Integer, ArtPage> entry : this.regions
                .entrySet()) {
            Integer color = entry.getKey();
            vector.add(regions.get(color));
        }
        return vector;
    }

    /**
     * Returns the live list, not a copy.
     */
    @Override
    public final List<Rank> getCells() {
        if (host.isFinished() && filledCells.size() < totalCells) {
            // A finished picture still missing cells gets them filled in here
            fillPendingCells();
        }
        return filledCells;
    }

    /**
     * Shared by all instances: the interval is read once and the worker thread is started once.
     */
    private static Integer saveIntervalSeconds;
    private static HandlerThread workerThread;

    /**
     * Sets each cell of every unfilled colour to its target colour and adds the cells that changed
     * to filledCells.
     */
    private void fillPendingCells() {
        for (Map.Entry<Integer, ArtPage> entry : this.regions.entrySet()) {
            ArtPage task = entry.getValue();
            if (task.isFilled()) {
                continue;
            }
            for (Point point : task.getPoints()) {
                Rank cell = cells[point.x][point.y];
                if (cell.currentRank != cell.bonus) {
                    cell.bonus = cell.currentRank;
                    filledCells.add(cell);
                }
            }
        }
    }

    /**
     * Returns an editable copy of the saved progress bitmap, or of a blank ARGB_4444 bitmap of the
     * picture's size when none was loaded, so callers can draw on it without touching the stored
     * one.
     */
    @Override
    public Bitmap getImage() {
        Bitmap bmp;
        synchronized (this) {
            bmp = savedBitmap == null ?
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444) :
                    savedBitmap;
        }
        Bitmap copy = bmp.copy(bmp.getConfig(), true);
        return copy;
    }

    /**
     * Cells in the colour's group, 0 for an unknown colour; the overload without arguments sums
     * this over all colours.
     */
    @Override
    public int getCellCount(int color) {
        ArtPage task = regions.get(color);
        if (task == null) {
            return 0;
        } else {
            return task.getPoints().length;
        }
    }

    @Override
    public int getCellCount() {
        int count = 0;
        for (Map.Entry<Integer, ArtPage> entry : this.regions
                .entrySet()) {
            int color = entry.getKey();
            count += getCellCount(color);
        }
        return count;
    }

    /**
     * Painted cells counted by the colour's group, 0 for an unknown colour; the overload without
     * arguments sums all colours.
     */
    @Override
    public int getPaintedCount(int color) {
        ArtPage task = regions.get(color);
        if (task == null) {
            return 0;
        } else {
            return task.getFilledCount();
        }
    }

    @Override
    public int getPaintedCount() {
        int count = 0;
        for (Map.Entry<Integer, ArtPage> entry : this.regions.entrySet()) {
            int color = entry.getKey();
            count += getPaintedCount(color);
        }
        return count;
    }

    /**
     * True only when every colour group is filled, which includes a picture with no colour groups.
     */
    @Override
    public boolean isComplete() {
        for (Map.Entry<Integer, ArtPage> entry : this.regions.entrySet()) {
            Integer color = entry.getKey();
            ArtPage task = regions.get(color);
            if (!task.isFilled()) {
                return false;
            }

        }
        return true;
    }

    /**
     * Linear search for the group whose id matches; returns its 1-based step, or -1 when no group
     * has that id.
     */
    @Override
    public int getStepOf(int regionId) {
        for (Map.Entry<Integer, ArtPage> entry : this.regions
                .entrySet()) {
            Integer color = entry.getKey();
            ArtPage t = regions.get(color);
            if (regionId == t.getId()) {
                return t.getStep();
            }
        }
        return -1;
    }

    @Override
    public int getImageHeight() {
        return height;
    }

    @Override
    public int getImageWidth() {
        return width;
    }

    /**
     * Stores a weak reference so this object does not keep the listener alive; the scan prunes
     * cleared references and ignores a listener whose same instance is already registered.
     */
    @Override
    public void addChangeListener(ArtProvider.Listener listener) {
        if (listener == null) {
            return;
        }
        Iterator<WeakReference<Listener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<ArtProvider.Listener> soft = iterator.next();
            if (soft == null) {
                iterator.remove();
                continue;
            }
            ArtProvider.Listener temp = soft.get();
            if (temp == null) {
                iterator.remove();
                continue;
            }
            if (temp == listener) {
                return;
            }
        }
        WeakReference ref = new WeakReference(listener);
        listeners.add(ref);
    }

    /**
     * Removes the first reference to this instance, pruning cleared references passed on the way.
     */
    @Override
    public void removeChangeListener(ArtProvider.Listener listener) {
        Iterator<WeakReference<Listener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<ArtProvider.Listener> softref = iterator.next();
            if (softref == null) {
                iterator.remove();
                continue;
            }
            ArtProvider.Listener temp = softref.get();
            if (temp == null) {
                iterator.remove();
                continue;
            }
            if (listener == temp) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Stored per image path; 0 when nothing was saved.
     */
    private int loadAccumulatedAmount() {
        return PrefUtils
                .getInt("Accumulate_Grid_Amounts_" + host.getImagePath(), 0);
    }

    /**
     * Does not save, so progress since the last save stays unsaved unless save() is called before
     * this; released keeps a later init callback from starting the queue.
     */
    @Override
    public void release() {
        released = true;
        saveHandler.cancel(null);
        controller.onDone();
        callbackQueue.stop();
    }

    /**
     * Does nothing until loading has finished. The snapshot is built under the lock so it does not
     * run during initialization or index work, then handed to ArtBridge before dirty is cleared.
     */
    @Override
    public void save() {
        if (!ready) {
            return;
        }
        LevelGroup task;
        synchronized (this) {
            task = buildSaveState();
        }
        storage.send(task);
        dirty = false;
    }

    /**
     * The list is copied, so painting after this call does not change the saved set; the Rank
     * objects themselves are shared.
     */
    private LevelGroup buildSaveState() {
        LevelGroup task = new LevelGroup();

        // 备份色彩数据
        ArrayList<Rank> colors = new ArrayList<>(filledCells.size());
        colors.addAll(filledCells);
        task.setCells(colors);

        task.setName(host.getImagePath());
        task.setWidth(width);
        task.setHeight(height);

        return task;
    }

}
