/*
 * Drives one home-screen run under Robolectric. It finishes a one-cell picture and adds experience
 * so that the next MainActivity sees a level rise and a due rate prompt. It then walks the intro,
 * level-up, login and rate dialogs by clicking their buttons. The showing helper finds the
 * on-screen DialogFragment by scanning the activity's fragment manager, and click advances the
 * clock so each dismissal settles. levelListHas reads the level adapter's data to see when the
 * granted level-2 picture appears. A second MainActivity at the end checks that stored state keeps
 * every dialog from showing again.
 */
package com.norsalix.game.colorfy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.activities.level.LevelItem;
import com.norsalix.game.colorfy.activities.level.LevelMainAdapter;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.data.PictureLevel;
import com.norsalix.game.colorfy.data.level.config.PictureDao;
import com.norsalix.game.colorfy.dialog.FeedbackDialog;
import com.norsalix.game.colorfy.dialog.IntroductionDialog;
import com.norsalix.game.colorfy.dialog.LevelUpDialog;
import com.norsalix.game.colorfy.dialog.RateDialog;
import com.norsalix.game.colorfy.dialog.SuccessionLogInDialog;
import com.norsalix.game.colorfy.framework.progress.GameProgress;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J12 (home): the first start shows the intro once; after a level rise home shows the level-up,
 * daily-login and rate dialogs in turn, and the level page takes the new pictures at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogsTest {

    /**
     * The same value is both the picture's only pixel and the paint, so setCell fills the cell
     * with its own colour.
     */
    private static final int RED = 0xFFE53935;

    @Test
    public void homeDialogsShowOnceAndInTurn() throws Exception {
        AppTestSupport.waitForStartup();
        // A 1x1 grid gives the picture a single cell, so painting (0, 0) is enough to finish it.
        AppTestSupport.writePicture("circle.png", new int[][]{{RED}});
        ArtProvider data = PictureManager.getInstance().findItem("circle.png").getPictureData();
        // getPictureData loads asynchronously, so the loopers run until isLoaded before setCell
        // touches the cells.
        AppTestSupport.idleUntil(data::isLoaded);
        // one finished picture makes the rate dialog due (app_rate_time 1); its 100 EXP and 200
        // more raise the level to 2
        data.setCell(0, 0, RED);
        GameProgress.Instance.addExp(200);
        // Drained so the count taken next reflects the writes above; levelTwo is the baseline that
        // the grant after the level-up dialog must raise by exactly one.
        AppTestSupport.drainDbThread();
        int levelTwo = PictureDao.getInstance().getPicturesByLevel(2).size();

        MainActivity home = AppTestSupport.startHome().get();
        View start = showing(home, IntroductionDialog.class).getDialog().findViewById(R.id.introduce_dialog_start_btn);
        // The intro's start button is not visible at first and is clicked only after one second of
        // clock.
        assertNotEquals(View.VISIBLE, start.getVisibility());
        AppTestSupport.advance(1000);
        click(start);
        assertNull(showing(home, IntroductionDialog.class));
        assertNotNull(showing(home, FeedbackDialog.class));

        LevelUpDialog levelUp = showing(home, LevelUpDialog.class);
        // While the level-up dialog is up, the login dialog is not showing, which fixes the order
        // level-up, then login, then rate.
        assertNull(showing(home, SuccessionLogInDialog.class));
        click(levelUp.getDialog().findViewById(R.id.btn));
        SuccessionLogInDialog login = showing(home, SuccessionLogInDialog.class);
        AppTestSupport.drainDbThread();
        List<PictureLevel> granted = PictureDao.getInstance().getPicturesByLevel(2);
        // Closing the level-up dialog adds one level-2 picture; granted.get(0) is taken as that
        // new one, and the home list must not hold it yet.
        assertEquals(levelTwo + 1, granted.size());
        String grantedId = granted.get(0).getImagePath();
        assertFalse(levelListHas(home, grantedId));

        click(login.getDialog().findViewById(R.id.bt_collect));
        RateDialog rate = showing(home, RateDialog.class);
        assertFalse(levelListHas(home, grantedId));
        click(rate.getDialog().findViewById(R.id.tv_no));
        assertNull(showing(home, RateDialog.class));
        // The list does not change at once when the rate dialog closes, so the loopers run until
        // the adapter data holds the granted id.
        AppTestSupport.idleUntil(() -> levelListHas(home, grantedId));

        // a later start shows none of them again
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the new activity the same second the first run needed, so a dialog added after a
        // delay would be in the fragment manager before the check.
        AppTestSupport.advance(1000);
        for (Fragment fragment : again.getSupportFragmentManager().getFragments()) {
            // The fragment's toString is the failure message, naming the dialog that appeared.
            assertFalse(fragment.toString(), fragment instanceof DialogFragment);
        }
    }

    /**
     * Used for every dialog button so that, when showing is next called, the closed dialog no
     * longer reports isShowing.
     */
    private static void click(View view) {
        view.performClick();
        // lets the exit animations run
        AppTestSupport.advance(1500);
    }

    /**
     * Returns the first fragment of the given type whose Dialog is currently showing, or null; a
     * dismissed fragment still held by the manager is skipped because isShowing is false.
     */
    private static <T extends DialogFragment> T showing(MainActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Checks the adapter's data rather than laid-out rows, so a picture counts as listed even when
     * scrolled off screen; items whose getPicture is null are skipped.
     */
    private static boolean levelListHas(MainActivity home, String id) {
        RecyclerView list = home.findViewById(R.id.refresh_main_recycle_view);
        for (LevelItem item : ((LevelMainAdapter) list.getAdapter()).getData()) {
            if (item.getPicture() != null && id.equals(item.getPicture().getImagePath())) {
                return true;
            }
        }
        return false;
    }
}
