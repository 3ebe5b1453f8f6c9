package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.activities.DrawingScreen.BLUE;
import static com.norsalix.game.colorfy.activities.DrawingScreen.GREEN;
import static com.norsalix.game.colorfy.activities.DrawingScreen.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.framework.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: from the second visit the screen asks for interstitials; with none it goes on and leaves. */
@RunWith(RobolectricTestRunner.class)
public class DrawingAdsTest {

    @Test
    public void withNoAdToShowTheSecondVisitGoesOnAndLeaves() throws Exception {
        AppTestSupport.waitForStartup();
        AppTestSupport.writePicture("circle.png", new int[][]{{RED, RED, GREEN, BLUE}});
        DrawingScreen.open("circle.png").leave();

        DrawingScreen screen = DrawingScreen.open("circle.png");
        assertEquals(2, PrefUtils.getInt("user_enter_drawing_count", 0));
        AppTestSupport.advance(1000);
        ViewGroup banner = screen.activity.findViewById(R.id.show_banner);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());

        // each change of pen asks for an interstitial; with none the pen changes all the same
        RecyclerView palette = screen.activity.findViewById(R.id.palette_view);
        int[] colours = {GREEN, BLUE, RED};
        for (int i = 0; i < 3; i++) {
            palette.getChildAt((i + 1) % 3).findViewById(R.id.color_index).performClick();
            AppTestSupport.advance(100);
            assertEquals(colours[i], screen.coloringView().getCurrentPen().getCurrentColor());
        }

        // leaving asks for one too; with none the screen closes
        assertFalse(screen.activity.isFinishing());
        screen.activity.findViewById(R.id.iv_back).performClick();
        AppTestSupport.advance(100);
        assertTrue(screen.activity.isFinishing());
    }
}
