package com.norsalix.game.colorfy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.activities.MainActivity;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.art.model.PicturePaths;
import com.norsalix.game.colorfy.data.level.config.PictureDao;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the real application under Robolectric: waits for its start-up, lets the main looper and
 * the worker threads run, and writes test pictures where the app reads them.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs the main looper and the app's threads until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            SystemClock.sleep(20);
        }
    }

    /** Waits until the start-up the application began has loaded the pictures. */
    public static void waitForStartup() {
        idleUntil(() -> PictureManager.getInstance().isInitialized());
        drainDbThread();
    }

    /** Waits for the tasks already queued on the database thread, then runs the main looper. */
    public static void drainDbThread() {
        CountDownLatch latch = new CountDownLatch(1);
        PictureDao.getInstance().runOnDbThread(latch::countDown);
        try {
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Writes a picture as the app reads it: one pixel per cell, 0 for no cell, over the file of
     * the bundled picture with that id.
     */
    public static void writePicture(String id, int[][] rows) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(rows[0].length, rows.length, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[0].length; x++) {
                bitmap.setPixel(x, y, rows[y][x]);
            }
        }
        try (FileOutputStream out = new FileOutputStream(PicturePaths.getResourceDir() + "Pictures/" + id)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Starts the app as its launcher does: the manifest's MAIN/LAUNCHER activity, then the home
     * screen it opens once start-up ends. Returns the home screen once its level tiles show their
     * pictures.
     */
    public static ActivityController<MainActivity> startHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        idleUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // drops the splash's permission request
        shadowOf(splash).clearNextStartedActivities();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, next).setup();
        idleUntil(() -> !levelTiles(home.get()).isEmpty() && levelTiles(home.get()).stream().allMatch(
                tile -> ((ImageView) tile.findViewById(R.id.picture_item_bg)).getDrawable() != null));
        return home;
    }

    /** The picture tiles the level tab shows, top to bottom. */
    public static List<View> levelTiles(Activity activity) {
        List<View> tiles = new ArrayList<>();
        ViewGroup list = activity.findViewById(R.id.refresh_main_recycle_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.picture_item_bg) != null) {
                tiles.add(list.getChildAt(i));
            }
        }
        return tiles;
    }

    /**
     * The next start of the app: runs the application's onCreate again and waits until its
     * start-up has loaded the pictures once more.
     */
    public static void startAgain() {
        java.util.concurrent.atomic.AtomicBoolean finished = new java.util.concurrent.atomic.AtomicBoolean();
        com.ihs.commons.notification.NotificationListener listener = (name, data) -> finished.set(true);
        com.ihs.commons.notification.NotificationCenter.addObserver("picture_init_finished", listener);
        RuntimeEnvironment.getApplication().onCreate();
        idleUntil(finished::get);
        com.ihs.commons.notification.NotificationCenter.removeObserver(listener);
        drainDbThread();
    }
}
