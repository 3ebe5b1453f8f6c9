/*
 * Opens DrawingActivity on circle.png, finds its settings button by type and builds
 * SettingsActivity from the intent that click starts. The props switch is checked three ways: the
 * value posted on the key_props_visibility_change notification, the stored setting, and the
 * drawing screen's prop views, which are fetched once and kept across both settings screens. The
 * language part opens LanguageDialog, selects the list position equal to a language's ordinal and
 * presses Cancel or Done. Done must store the code and start SplashActivity, which in turn starts
 * MainActivity with the clear-task flag set.
 */
package com.norsalix.game.colorfy.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;

import com.ihs.commons.notification.NotificationCenter;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.activities.DrawingActivity;
import com.norsalix.game.colorfy.activities.MainActivity;
import com.norsalix.game.colorfy.activities.SplashActivity;
import com.norsalix.game.colorfy.dialog.LanguageDialog;
import com.norsalix.game.colorfy.painting.view.ImageButtonView;
import com.talsaria.localization.Localization;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J11: settings switches, props visibility and the language choice, reached from the drawing screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void switchesAreStoredPropsHideAndLanguageRestartsHome() {
        AppTestSupport.waitForStartup();
        // Robolectric.buildActivity supplies the class, so the intent carries only the picture id.
        Intent open = new Intent().putExtra("PICTURE_ID", "circle.png");
        DrawingActivity drawing = Robolectric.buildActivity(DrawingActivity.class, open).setup().get();
        // the screen is drawn as the device would: the first frame makes the picture ready
        AppTestSupport.idleUntil(() -> drawFrame(drawing) && findSettingsButton(drawing) != null);
        // The same view object is checked after each settings change, so the drawing screen must
        // react while staying alive.
        View propsArea = drawing.findViewById(R.id.props_area);
        assertEquals(View.VISIBLE, propsArea.getVisibility());

        List<String> posted = new ArrayList<>();
        // Each post's key_visible flag is recorded as text, so the list's toString reads like
        // [false].
        NotificationCenter.addObserver("key_props_visibility_change", (name, data) ->
                posted.add(String.valueOf(data.getBoolean("key_visible"))));
        ActivityController<SettingsActivity> settings = openSettings(drawing);
        Switch vibration = settings.get().findViewById(R.id.switch_vibration);
        Switch props = settings.get().findViewById(R.id.switch_propItems);
        // Both switches start on.
        assertTrue(vibration.isChecked());
        assertTrue(props.isChecked());
        vibration.performClick();
        props.performClick();
        AppTestSupport.idleUntil(() -> !posted.isEmpty());
        // The exact list means the vibration click, made first, must post nothing on this
        // notification.
        assertEquals("[false]", posted.toString());
        assertEquals(View.GONE, propsArea.getVisibility());
        assertEquals(View.GONE, drawing.findViewById(R.id.prop_bomb_view).getVisibility());
        settings.get().findViewById(R.id.settings_btn_close).performClick();
        assertTrue(settings.get().isFinishing());
        // Close only marks the activity finishing; the controller is then taken through pause,
        // stop and destroy so the next openSettings builds a fresh instance that reads the stored
        // values.
        settings.pause().stop().destroy();

        // opened again, the screen shows what was stored
        settings = openSettings(drawing);
        assertFalse(((Switch) settings.get().findViewById(R.id.switch_vibration)).isChecked());
        props = settings.get().findViewById(R.id.switch_propItems);
        assertFalse(props.isChecked());
        // turned on again, the drawing screen rebuilds its props
        props.performClick();
        // The second post, now true, must bring back the props area and the bomb view.
        AppTestSupport.idleUntil(() -> posted.size() == 2);
        assertTrue(SettingsStorage.getInstance().isPropItemsEnabled());
        assertEquals(View.VISIBLE, propsArea.getVisibility());
        assertEquals(View.VISIBLE, drawing.findViewById(R.id.prop_bomb_view).getVisibility());

        // Cancel keeps the language; Done with another one stores it and restarts through the splash
        String before = Localization.getInstance().getLanguageCode();
        // Takes the next language by ordinal, wrapping from the last to the first, so it differs
        // from the current one whenever the enum has two or more values.
        Localization.Language other = Localization.Language.values()[
                (Localization.getInstance().getCurrentLanguage().ordinal() + 1) % Localization.Language.values().length];
        pickLanguage(settings.get(), other, R.id.btn_cancel);
        assertEquals(before, Localization.getInstance().getLanguageCode());
        // Cancel starts no activity.
        assertNull(shadowOf(settings.get()).getNextStartedActivity());

        pickLanguage(settings.get(), other, R.id.btn_done);
        // The chosen value's code is what getLanguageCode must now return.
        assertEquals(other.code, Localization.getInstance().getLanguageCode());
        Intent splash = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Activity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        AppTestSupport.idleUntil(splashActivity::isFinishing);
        Intent home = shadowOf(splashActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Only the clear-task bit is required here, unlike the exact flag check on a first launch.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static ActivityController<SettingsActivity> openSettings(DrawingActivity drawing) {
        // The click starts SettingsActivity through an intent, which is checked and then used to
        // build and set up the real screen.
        findSettingsButton(drawing).performClick();
        Intent intent = shadowOf(drawing).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    /**
     * The dialog fragment is added on click, so the loopers run until it is attached.
     * performItemClick passes the ordinal as both position and id, which relies on the list
     * showing languages in enum order. The final wait lasts until the fragment is removed, so the
     * next pick opens a new dialog.
     */
    private static void pickLanguage(SettingsActivity settings, Localization.Language language, int button) {
        settings.findViewById(R.id.language_display).performClick();
        AppTestSupport.idleUntil(() -> findDialog(settings) != null);
        View dialogView = findDialog(settings).getView();
        ListView list = dialogView.findViewById(R.id.language_list);
        list.performItemClick(null, language.ordinal(), language.ordinal());
        dialogView.findViewById(button).performClick();
        AppTestSupport.idleUntil(() -> findDialog(settings) == null);
    }

    /**
     * Returns the first LanguageDialog in the fragment manager, or null; it ignores whether the
     * dialog is showing, so only removal from the manager ends the wait in pickLanguage.
     */
    private static LanguageDialog findDialog(SettingsActivity settings) {
        for (Object f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof LanguageDialog) {
                return (LanguageDialog) f;
            }
        }
        return null;
    }

    /**
     * Draws the decor into a throwaway bitmap of its current size; the result is always true so
     * the call can sit inside an idleUntil condition.
     */
    private static boolean drawFrame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /**
     * The settings button is found by type: the first ImageButtonView directly under main_layout,
     * or null while the layout is missing or has no such child.
     */
    private static View findSettingsButton(DrawingActivity drawing) {
        ViewGroup layout = drawing.findViewById(R.id.main_layout);
        for (int i = 0; layout != null && i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageButtonView) {
                return layout.getChildAt(i);
            }
        }
        return null;
    }
}
