package com.norsalix.game.colorfy.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.activities.navigation.PageLauncher;
import com.norsalix.game.colorfy.art.model.PictureManager;
import com.norsalix.game.colorfy.painting.pen.Pen;
import com.norsalix.game.colorfy.painting.view.ColoringView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The drawing screen opened as a picture tile opens it, with helpers that show a frame and touch
 * cells where the view draws them.
 */
final class DrawingScreen {
    static final int RED = 0xFFE53935;
    static final int GREEN = 0xFF43A047;
    static final int BLUE = 0xFF1E88E5;

    final ActivityController<DrawingActivity> controller;
    final DrawingActivity activity;

    private DrawingScreen(ActivityController<DrawingActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Opens the picture as a picture tile opens it, from a plain activity. */
    static DrawingScreen open(String id) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageLauncher.startPictureAndCount(from, PictureManager.getInstance().findItem(id),
                new PageLauncher.DrawSourceExtra(PageLauncher.DrawSourceExtra.SourceType.LEVEL_MAIN, null));
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Starts the screen with the intent a tile sent; returns once the picture shows. */
    static DrawingScreen start(Intent intent) {
        DrawingScreen screen = new DrawingScreen(Robolectric.buildActivity(DrawingActivity.class, intent).setup());
        AppTestSupport.idleUntil(() -> screen.activity.findViewById(R.id.coloring_GameSurfaceView) != null);
        // the first frame drawn makes the view ready
        screen.frame();
        AppTestSupport.idleUntil(() -> screen.coloringView().getCurrentPen() != null);
        screen.frame();
        return screen;
    }

    /** Leaves the screen with its back button. */
    void leave() {
        activity.findViewById(R.id.iv_back).performClick();
        AppTestSupport.advance(100);
        controller.pause().stop().destroy();
        AppTestSupport.drainDbThread();
    }

    ColoringView coloringView() {
        return activity.findViewById(R.id.coloring_GameSurfaceView);
    }

    /** Draws the window as the screen shows it. */
    Bitmap frame() {
        AppTestSupport.advance(20);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        AppTestSupport.advance(20);
        return bitmap;
    }

    /** Where in the view the picture's point (x, y), in cells, is drawn. */
    float[] at(float x, float y) {
        Pen pen = coloringView().getCurrentPen();
        return new float[]{pen.getOffsetX() + x * pen.getScale(), pen.getOffsetY() + y * pen.getScale()};
    }

    /** Colour shown at the picture's point (x, y), in cells. */
    int colourAt(Bitmap frame, float x, float y) {
        int[] loc = new int[2];
        coloringView().getLocationInWindow(loc);
        float[] p = at(x, y);
        return frame.getPixel(loc[0] + (int) p[0], loc[1] + (int) p[1]);
    }

    /** Colour shown near the top-left corner of a cell (clear of its number). */
    int colourOf(Bitmap frame, int x, int y) {
        return colourAt(frame, x + 0.2f, y + 0.2f);
    }

    private long downTime;

    private void touch(int action, float[] p) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
        coloringView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the middle of a cell. */
    void tap(int x, int y) {
        float[] p = at(x + 0.5f, y + 0.5f);
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, p);
        AppTestSupport.advance(50);
        touch(MotionEvent.ACTION_UP, p);
        AppTestSupport.advance(100);
        frame();
    }

    /** Long-presses the first cell, then drags through the others. */
    void longPressDrag(int[]... cells) {
        float[] p = at(cells[0][0] + 0.5f, cells[0][1] + 0.5f);
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, p);
        AppTestSupport.advance(700);
        for (int[] cell : cells) {
            p = at(cell[0] + 0.5f, cell[1] + 0.5f);
            touch(MotionEvent.ACTION_MOVE, p);
            AppTestSupport.advance(20);
        }
        touch(MotionEvent.ACTION_UP, p);
        AppTestSupport.advance(400);
        frame();
    }
}
