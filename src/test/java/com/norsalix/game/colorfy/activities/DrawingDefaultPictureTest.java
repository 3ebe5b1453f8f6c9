package com.norsalix.game.colorfy.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.art.model.PictureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawing screen given the default picture (what the picture lookup answers before the
 * pictures are loaded) closes instead of staying on its loading layout.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingDefaultPictureTest {

    @Test
    public void defaultPictureClosesTheScreen() {
        AppTestSupport.waitForStartup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawingActivity.class)
                .putExtra("PICTURE_ID", PictureManager.getInstance().getDefaultPicture().getImagePath());
        assertTrue(Robolectric.buildActivity(DrawingActivity.class, intent).create().get().isFinishing());
    }
}
