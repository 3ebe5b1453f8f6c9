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
 * Challenge", scales its parts in, and leaves a closed screen alone.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelNoticeActivityTest {

    @Test
    public void noticeNamesThePictureAndAnimatesOnlyWhileOpen() {
        AppTestSupport.waitForStartup();
        ActivityController<LevelNoticeActivity> level = open("circle.png");
        assertEquals("Picture Completed", text(level, R.id.level_complete_text));
        View back = level.get().findViewById(R.id.level_image_back);
        AppTestSupport.advance(1000);
        assertEquals(View.VISIBLE, back.getVisibility());

        // a daily picture (not in the level unlock list), closed by its back button at once
        ActivityController<LevelNoticeActivity> daily = open("moon.png");
        assertEquals("Daily Challenge", text(daily, R.id.level_complete_text));
        daily.get().findViewById(R.id.level_button_back).performClick();
        daily.pause().stop().destroy();
        AppTestSupport.advance(3000);
        assertEquals(View.INVISIBLE, daily.get().findViewById(R.id.level_image_back).getVisibility());
    }

    private static ActivityController<LevelNoticeActivity> open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelNoticeActivity.class)
                .putExtra("PICTURE_ID", id);
        return Robolectric.buildActivity(LevelNoticeActivity.class, intent).setup();
    }

    private static String text(ActivityController<LevelNoticeActivity> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }
}
