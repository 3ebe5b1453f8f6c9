package com.norsalix.game.colorfy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.art.model.PicturePaths;
import com.norsalix.game.colorfy.data.level.config.PictureDao;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
}
