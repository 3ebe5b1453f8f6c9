/*
 * Starts from the real launcher intent, checks that it names SplashActivity, and idles the splash
 * until it finishes on its own. MainActivity is then built from the intent the splash started and
 * idled until the level list has tiles before its tabs, selected page and level title are read.
 * tabText reads a tab's label from the tab's custom view.
 */
package com.norsalix.game.colorfy.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher's splash waits for start-up, opens the home screen on HOME and finishes. */
@RunWith(RobolectricTestRunner.class)
public class SplashToHomeTest {

    @Test
    public void launchEndsOnHomeWithItsTabs() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        AppTestSupport.idleUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Flags are compared exactly, so any extra flag fails; clear-task with new-task leaves
        // home as the only screen in its task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppTestSupport.idleUntil(() -> !AppTestSupport.levelTiles(home).isEmpty());
        TabLayout tabs = home.findViewById(R.id.main_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("HOME", tabText(tabs, 0));
        assertEquals("MINE", tabText(tabs, 1));
        assertEquals(0, ((ViewPager) home.findViewById(R.id.main_view_pager)).getCurrentItem());
        // No picture has been painted, so the title shows the first level.
        assertEquals("Lv. 1", ((TextView) home.findViewById(R.id.library_title)).getText().toString());
    }

    private static String tabText(TabLayout tabs, int index) {
        return ((TextView) tabs.getTabAt(index).getCustomView().findViewById(R.id.tab_text)).getText().toString();
    }
}
