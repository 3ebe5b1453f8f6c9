package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.activities.DrawingScreen.BLUE;
import static com.norsalix.game.colorfy.activities.DrawingScreen.RED;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.painting.PropManager;
import com.norsalix.game.colorfy.painting.view.FallingPropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** J9: a free prop falls and a tap grants it; ad props never fall while no reward ad is ready. */
@RunWith(RobolectricTestRunner.class)
public class DrawingFallingPropTest {

    @Test
    public void tappedFreeBombIsGrantedAndAdPropsStayAway() throws Exception {
        // animations run in step with the clock, as on a device
        ShadowChoreographer.setPaused(true);
        AppTestSupport.waitForStartup();
        AppTestSupport.writePicture("circle.png", new int[][]{{RED, RED, BLUE}, {RED, BLUE, BLUE}});
        DrawingScreen screen = DrawingScreen.open("circle.png");
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.activity.findViewById(android.R.id.content)).getChildAt(0);
        FallingPropView prop = (FallingPropView) root.getChildAt(root.getChildCount() - 1);
        TextView bombCount = screen.activity.findViewById(R.id.prop_bomb_view).findViewById(R.id.tv_number);
        assertEquals("Ad", bombCount.getText().toString());

        // today's free hints are given: a hint comes as an ad prop, so the first prop to fall is a
        // free bomb (a prop is picked every 30 s)
        while (PropManager.getDailyFreeHints() > 0) {
            PropManager.consumeDailyFreeHint();
        }
        for (int i = 0; i < 9000 && prop.getVisibility() != View.VISIBLE; i++) {
            AppTestSupport.advance(1000);
        }
        assertEquals(View.VISIBLE, prop.getVisibility());
        assertEquals("Free", ((TextView) prop.findViewById(R.id.award_prop_ad)).getText().toString());
        assertEquals(1, PropManager.getDailyFreeBombs());

        // its label bounces 2 s after it appears; paused in a bounce, it bounces no more till back
        View flag = prop.findViewById(R.id.award_prop_ad_flag);
        for (int i = 0; i < 60 && flag.getVisibility() != View.VISIBLE; i++) {
            AppTestSupport.advance(50);
        }
        assertEquals(View.VISIBLE, flag.getVisibility());
        screen.controller.pause();
        play(1000);
        for (int t = 0; t < 4000; t += 50) {
            AppTestSupport.advance(50);
            assertEquals(View.INVISIBLE, flag.getVisibility());
        }
        screen.controller.resume();

        // halfway down a tap takes it: it flies to the bomb button, which counts one more
        play(3000);
        tapOnScreen(screen, prop);
        play(3000);
        assertEquals(View.GONE, prop.getVisibility());
        assertEquals(1, PropManager.getTotalBombCount());
        assertEquals("1", bombCount.getText().toString());

        // with no free prop left every pick is an ad prop, and with no reward ad none falls
        PropManager.consumeDailyFreeBomb();
        for (int i = 0; i < 20; i++) {
            AppTestSupport.advance(30000);
            assertEquals(View.GONE, prop.getVisibility());
        }
        assertEquals(1, PropManager.getTotalBombCount());
    }

    /** Lets the clock run in short steps, so animations started on the way play out. */
    private static void play(long millis) {
        for (long t = 0; t < millis; t += 50) {
            AppTestSupport.advance(50);
        }
    }

    /** Taps the middle of the view where the window shows it. */
    private static void tapOnScreen(DrawingScreen screen, View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        float x = loc[0] + view.getWidth() / 2f;
        float y = loc[1] + view.getHeight() / 2f;
        View decor = screen.activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
