/*
 * Finishes three level-1 pictures, starts home and reads the level list row by row. shownLevels
 * groups tile ids under the header text that precedes them, and open taps a tile and returns the
 * Intent of the activity it started, checking its PICTURE_ID. The Analytics singleton is then
 * replaced through reflection with one that turns on the network check, and the active network is
 * removed, so the same tap yields no Intent and a NetworkErrorDialog instead. shownLevels reads
 * only laid-out children, and the tall screen qualifier keeps the rows of both levels laid out at
 * once.
 */
package com.norsalix.game.colorfy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.activities.level.LevelMainAdapter;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.dialog.NetworkErrorDialog;
import com.norsalix.game.colorfy.framework.config.TopicKeys;
import com.talsaria.analytics.Analytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J2: the level tab shows each unlocked level, newest first, with its pictures; a tile opens its
 * picture to paint, or to replay when finished, or says there is no network when the ad-count
 * test needs one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1400dp")
public class LevelTabTest {

    /**
     * Each picture is one pixel of this value and is painted with it, so a single setCell finishes
     * it.
     */
    private static final int RED = 0xFFE53935;

    @Test
    public void levelTabListsLevelsAndOpensTiles() throws Exception {
        AppTestSupport.waitForStartup();
        // three finished level-1 pictures raise the level to 2 (Level_Common.csv)
        for (String id : new String[]{"circle.png", "square.png", "heart.png"}) {
            AppTestSupport.writePicture(id, new int[][]{{RED}});
            ArtProvider data = PictureManager.getInstance().findItem(id).getPictureData();
            // Cells can be set only once the picture data has loaded.
            AppTestSupport.idleUntil(data::isLoaded);
            data.setCell(0, 0, RED);
        }
        // Drained so the finished states and the level rise are stored before home reads them.
        AppTestSupport.drainDbThread();

        MainActivity home = AppTestSupport.startHome().get();
        Map<String, List<String>> levels = shownLevels(home);
        // The LinkedHashMap keeps headers in the order met on screen, so this checks both their
        // names and their order.
        assertEquals(List.of("Level 2", "Level 1"), new ArrayList<>(levels.keySet()));
        // containsAll rather than equals, since level 1 may hold more tiles; diamond.png stays
        // unfinished and serves below as the tile that opens painting.
        assertTrue(levels.get("Level 1").containsAll(List.of("circle.png", "square.png", "heart.png", "diamond.png")));
        assertFalse(levels.get("Level 2").isEmpty());
        for (Map.Entry<String, List<String>> level : levels.entrySet()) {
            for (String id : level.getValue()) {
                // Every tile's picture must belong to the level whose header it sits under; the
                // tile id is the failure message.
                assertEquals(id, level.getKey(), "Level " + PictureManager.getInstance().findItem(id).getLevel());
            }
        }

        // diamond.png is unfinished so it opens DrawingActivity; circle.png was finished above so
        // it opens RecordActivity.
        assertEquals(DrawingActivity.class.getName(), open(home, "diamond.png").getComponent().getClassName());
        assertEquals(RecordActivity.class.getName(), open(home, "circle.png").getComponent().getClassName());

        // ad-count test on and offline: the tap shows the network error instead
        Field analytics = Analytics.class.getDeclaredField("instance");
        // The singleton field is private, so it is opened and swapped for an anonymous subclass
        // that returns 1 only for the network key and passes back the caller's default for every
        // other key.
        analytics.setAccessible(true);
        analytics.set(null, new Analytics() {
            @Override
            public double getDouble(String topic, String key, double defaultValue, AnalyticsScope scope) {
                return TopicKeys.enterPictureNetworkKey.equals(key) ? 1 : defaultValue;
            }
        });
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // No activity starts, so open returns null and skips its PICTURE_ID check.
        assertNull(open(home, "diamond.png"));
        boolean errorShown = false;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // The flag is OR-ed over all fragments, so one showing NetworkErrorDialog anywhere in
            // the list is enough.
            errorShown |= fragment instanceof NetworkErrorDialog && ((NetworkErrorDialog) fragment).getDialog().isShowing();
        }
        assertTrue(errorShown);
    }

    /** Level titles in the order shown, each with the ids of the tiles under it. */
    private static Map<String, List<String>> shownLevels(MainActivity home) {
        RecyclerView list = home.findViewById(R.id.refresh_main_recycle_view);
        LevelMainAdapter adapter = (LevelMainAdapter) list.getAdapter();
        Map<String, List<String>> levels = new LinkedHashMap<>();
        List<String> tiles = null;
        // Walks laid-out child rows in order: a row with R.id.tv starts a new tile list keyed by
        // its text, and each tile row after it joins the list of the last header met.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tv) != null) {
                tiles = new ArrayList<>();
                levels.put(((TextView) row.findViewById(R.id.tv)).getText().toString(), tiles);
            } else if (row.findViewById(R.id.picture_item_bg) != null) {
                // The row's adapter position maps it back to its LevelItem, whose picture path is
                // the tile id.
                tiles.add(adapter.getItem(list.getChildAdapterPosition(row)).getPicture().getImagePath());
            }
        }
        return levels;
    }

    /** Taps the tile of that picture; returns the activity it started, if any. */
    private static Intent open(MainActivity home, String id) {
        RecyclerView list = home.findViewById(R.id.refresh_main_recycle_view);
        LevelMainAdapter adapter = (LevelMainAdapter) list.getAdapter();
        for (View tile : AppTestSupport.levelTiles(home)) {
            if (id.equals(adapter.getItem(list.getChildAdapterPosition(tile)).getPicture().getImagePath())) {
                // Every laid-out tile whose id matches is clicked; the 100 ms advance that follows
                // lets the click's handling run before the started activity is read.
                tile.performClick();
            }
        }
        AppTestSupport.advance(100);
        // getNextStartedActivity consumes the intent, so a later open call sees only what its own
        // tap started.
        Intent started = shadowOf(home).getNextStartedActivity();
        if (started != null) {
            assertEquals(id, started.getStringExtra("PICTURE_ID"));
        }
        return started;
    }
}
