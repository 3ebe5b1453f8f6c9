package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.activities.DrawingScreen.BLUE;
import static com.norsalix.game.colorfy.activities.DrawingScreen.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.dialog.NewbieGuideDialog;
import com.norsalix.game.colorfy.dialog.PressGuideDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J12: the newbie guide on the first visit, its last page closes it, then the long-press guide once;
 * leaving before that guide is due holds it back until the screen returns; a closed screen shows
 * no more tips.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingGuideTest {

    @Test
    public void firstVisitShowsTheNewbieGuideThenTheLongPressGuideOnce() throws Exception {
        AppTestSupport.waitForStartup();
        int[] row = {BLUE, BLUE, BLUE, BLUE, BLUE, RED, RED, RED};
        AppTestSupport.writePicture("heart.png", new int[][]{row, row, row, row});
        DrawingScreen screen = DrawingScreen.open("heart.png");

        Dialog newbie = shown(screen, NewbieGuideDialog.class);
        TextView button = newbie.findViewById(R.id.text_continue);
        String[] texts = {"Pinch for zoom", "Tap cell to color", "Hold and swipe to color faster"};
        for (String text : texts) {
            assertEquals(text, ((TextView) newbie.findViewById(R.id.textview_description)).getText().toString());
            AppTestSupport.advance(1100);
            assertTrue(button.isShown());
            button.performClick();
            AppTestSupport.advance(100);
        }
        assertNull(shown(screen, NewbieGuideDialog.class));
        assertNull(shown(screen, PressGuideDialog.class));

        // the long-press guide follows 15 s later
        AppTestSupport.advance(15000);
        Dialog press = shown(screen, PressGuideDialog.class);
        assertEquals("Hold and swipe to color faster",
                ((TextView) press.findViewById(R.id.tips_dialog_text_description)).getText().toString());
        AppTestSupport.advance(1100);
        press.findViewById(R.id.text_continue).performClick();
        AppTestSupport.advance(100);
        assertNull(shown(screen, PressGuideDialog.class));
        TextView closedTips = screen.activity.findViewById(R.id.drawing_tips_text);
        screen.leave();

        // the next visit shows neither, and the closed screen's tips (due 30 s after the guide)
        // never come
        screen = DrawingScreen.open("heart.png");
        AppTestSupport.advance(20000);
        assertNull(shown(screen, NewbieGuideDialog.class));
        assertNull(shown(screen, PressGuideDialog.class));
        assertEquals("", closedTips.getText().toString());
        screen.leave();

        // a new user leaves within 15 s of the newbie guide, by back, then by home: the pending
        // long-press guide is not shown on the stopped screen, and comes once the screen is back
        for (String flags : new String[]{"ACCURED_FLAG", "LONGPRESS_CONFIG"}) {
            RuntimeEnvironment.getApplication().getSharedPreferences(flags, 0).edit().clear().commit();
        }
        screen = DrawingScreen.open("heart.png");
        for (int page = 0; page < texts.length; page++) {
            AppTestSupport.advance(1100);
            shown(screen, NewbieGuideDialog.class).findViewById(R.id.text_continue).performClick();
            AppTestSupport.advance(100);
        }
        screen.tap(0, 0);
        screen.leave();
        AppTestSupport.advance(40000);
        screen = DrawingScreen.open("heart.png");
        screen.tap(1, 0);
        screen.controller.pause().stop();
        AppTestSupport.advance(40000);
        screen.controller.restart().resume();
        assertTrue(screen.coloringView().isShown());
        AppTestSupport.advance(15000);
        assertNotNull(shown(screen, PressGuideDialog.class));
    }

    /** The dialog of that type showing on the screen, or null. */
    private static Dialog shown(DrawingScreen screen, Class<? extends DialogFragment> type) {
        for (Fragment fragment : screen.activity.getSupportFragmentManager().getFragments()) {
            Dialog dialog = type.isInstance(fragment) ? ((DialogFragment) fragment).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }
}
