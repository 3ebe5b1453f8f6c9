/*
 * Builds LevelNoticeActivity from an intent that carries only PICTURE_ID and reads the completion
 * title for circle.png, a level picture, and moon.png, a daily one. The back image is fetched
 * first and checked visible after one second of clock, the time given for the scale-in.
 */
package com.norsalix.game.colorfy.activities.level;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The completion notice names a level picture "Picture Completed" and a daily one "Daily
 * Challenge", and scales its parts in.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelNoticeActivityTest {

    @Test
    public void noticeNamesThePictureAndScalesIn() {
        AppTestSupport.waitForStartup();
        ActivityController<LevelNoticeActivity> level = open("circle.png");
        assertEquals("Picture Completed", text(level, R.id.level_complete_text));
        View back = level.get().findViewById(R.id.level_image_back);
        // The one-second advance gives the entry animation time to run before the visibility
        // check.
        AppTestSupport.advance(1000);
        assertEquals(View.VISIBLE, back.getVisibility());

        // a daily picture, not in the level unlock list
        assertEquals("Daily Challenge", text(open("moon.png"), R.id.level_complete_text));
    }

    /**
     * Each call builds a fresh activity through create, start and resume, so the two notices share
     * no screen state.
     */
    private static ActivityController<LevelNoticeActivity> open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelNoticeActivity.class)
                .putExtra("PICTURE_ID", id);
        return Robolectric.buildActivity(LevelNoticeActivity.class, intent).setup();
    }

    private static String text(ActivityController<LevelNoticeActivity> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }
}
