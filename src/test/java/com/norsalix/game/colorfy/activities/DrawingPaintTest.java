/*
 * Exercises painting on a 10 by 6 picture: two blue rows on top, then four rows of red, empty
 * (zero) cells and green. Each step touches the screen through DrawingScreen or the local helpers,
 * then checks the model (ArtProvider fill colours and Pen state) and a frame drawn from the
 * window. The steps share one screen and build on one another: the drag must finish blue before
 * red becomes current, and the pinch and pan then read red's pen, so reordering them changes what
 * each assertion sees.
 */
package com.norsalix.game.colorfy.activities;

import static com.norsalix.game.colorfy.activities.DrawingScreen.BLUE;
import static com.norsalix.game.colorfy.activities.DrawingScreen.GREEN;
import static com.norsalix.game.colorfy.activities.DrawingScreen.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.AppTestSupport;
import com.norsalix.game.colorfy.art.source.ArtProvider;
import com.norsalix.game.colorfy.painting.pen.Pen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: the palette, taps, long-press drags, the next colour, pinch, pan and the swatch double-tap. */
@RunWith(RobolectricTestRunner.class)
public class DrawingPaintTest {

    @Test
    public void touchesPaintThePictureAndThePaletteFollows() throws Exception {
        AppTestSupport.waitForStartup();
        // Region sizes: blue 20 cells, red 16, green 12; the zero cells have no colour and get no
        // swatch. That order sets the swatch numbers 1, 2, 3.
        int[] blue = {BLUE, BLUE, BLUE, BLUE, BLUE, BLUE, BLUE, BLUE, BLUE, BLUE};
        int[] below = {RED, RED, RED, RED, 0, 0, 0, GREEN, GREEN, GREEN};
        AppTestSupport.writePicture("circle.png", new int[][]{blue, blue, below, below, below, below});
        DrawingScreen screen = DrawingScreen.open("circle.png");
        Bitmap frame = screen.frame();

        // one swatch a colour, numbered from the colour with the biggest region; the first is picked
        RecyclerView palette = screen.activity.findViewById(R.id.palette_view);
        List<Pen> pens = ((PenPaletteAdapter) palette.getAdapter()).getPens();
        assertEquals(3, palette.getChildCount());
        int[] colours = {BLUE, RED, GREEN};
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, pens.get(i).getColorCount());
            assertEquals(colours[i], pens.get(i).getCurrentColor());
            assertEquals(colours[i], swatchColour(frame, palette.getChildAt(i)));
        }
        assertEquals(BLUE, screen.coloringView().getCurrentPen().getCurrentColor());
        ArtProvider picture = pens.get(0).getColorMap();
        // An unpainted red cell's look, the reference for checking that the flash ends.
        int grey = screen.colourOf(frame, 0, 2);

        // a tap on a cell of the pen's colour paints it
        screen.tap(0, 0);
        assertEquals(BLUE, picture.getFillColorAt(0, 0));
        assertEquals(BLUE, screen.colourOf(screen.frame(), 0, 0));

        // a tap on another colour paints nothing; the cell flashes, then shows as before
        screen.tap(0, 2);
        // The current pen is blue, so the red cell's fill stays 0.
        assertEquals(0, picture.getFillColorAt(0, 2));
        assertNotEquals(grey, screen.colourOf(screen.frame(), 0, 2));
        AppTestSupport.advance(1500);
        assertEquals(grey, screen.colourOf(screen.frame(), 0, 2));

        // after two such taps in a row the second flash still fades in five 20 ms steps
        screen.tap(0, 2);
        screen.tap(1, 2);
        // The flash is drawn on the current pen's progress layer; pixel (1,2) is read straight
        // from that bitmap.
        Bitmap layer = screen.coloringView().getCurrentPen().getProgressLayer().getBitmap();
        long fadeStart = -1;
        long t = 0;
        // Polls every 5 ms for up to 2 s until the pixel is clear; fadeStart marks when alpha
        // first drops below 102, which is 40% of 255.
        for (; t < 2000 && Color.alpha(layer.getPixel(1, 2)) > 0; t += 5) {
            if (fadeStart < 0 && Color.alpha(layer.getPixel(1, 2)) < 102) {
                fadeStart = t;
            }
            AppTestSupport.advance(5);
        }
        // From 40% to clear must take at least 70 ms, so a fade cut short by the second tap fails
        // here.
        assertTrue("faded in " + (t - fadeStart) + " ms", fadeStart >= 0 && t - fadeStart >= 70);

        // a long press, then a drag paints the cells along the way; blue is done: red is next
        screen.longPressDrag(new int[]{1, 0}, new int[]{9, 0}, new int[]{9, 1}, new int[]{0, 1});
        frame = screen.frame();
        for (int x = 0; x < 10; x++) {
            assertEquals(BLUE, picture.getFillColorAt(x, 1));
            assertEquals(BLUE, screen.colourOf(frame, x, 1));
        }
        assertTrue(pens.get(0).isEditable());
        assertEquals(RED, screen.coloringView().getCurrentPen().getCurrentColor());

        // two fingers moving apart zoom in; one finger then pans by its own distance
        float scale = pens.get(1).getScale();
        pinch(screen.coloringView(), 180, 260);
        screen.frame();
        assertTrue(pens.get(1).getScale() > scale);
        float offsetX = pens.get(1).getOffsetX();
        drag(screen.coloringView(), 20);
        screen.frame();
        // One finger moved 20 px shifts the offset by the same 20 px, within 1 px.
        assertEquals(offsetX + 20, pens.get(1).getOffsetX(), 1f);

        // a double tap on the green swatch zooms in and rings a green cell still to paint
        View green = palette.getChildAt(2).findViewById(R.id.color_index);
        tap(green);
        AppTestSupport.advance(60);
        tap(green);
        AppTestSupport.advance(1000);
        frame = screen.frame();
        Pen pen = screen.coloringView().getCurrentPen();
        assertEquals(GREEN, pen.getCurrentColor());
        boolean ringed = false;
        for (int x = 7; x < 10; x++) {
            for (int y = 2; y < 6; y++) {
                // at(x + 0.5, y) is the top middle of a green cell; when that lies within the
                // frame's width, the cell's centre pixel must show the ring colour.
                float centre = screen.at(x + 0.5f, y)[0];
                ringed |= centre > 0 && centre < frame.getWidth() && screen.colourAt(frame, x + 0.5f, y + 0.5f) == 0xFF0096FF;
            }
        }
        assertTrue(ringed);
    }

    /**
     * Reads a point a quarter of the size up and left of the swatch's centre; for an 80 px item
     * that is 20 px in from its top-left corner.
     */
    private static int swatchColour(Bitmap frame, View item) {
        int[] loc = new int[2];
        item.getLocationInWindow(loc);
        // the swatch's top-left part, clear of its number
        return frame.getPixel(loc[0] + item.getWidth() / 2 - item.getWidth() / 4,
                loc[1] + item.getHeight() / 2 - item.getHeight() / 4);
    }

    /**
     * Sends a down and an up at (10, 10) in the view's own coordinates, straight to the view
     * rather than through the window, then lets 10 ms pass so the gesture is handled.
     */
    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        AppTestSupport.advance(10);
    }

    /**
     * One finger from the view's centre moves in three equal steps; dx 20 gives 6.67, 13.33 and 20
     * px, with the up 40 ms after the down.
     */
    private static void drag(View view, float dx) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 3, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
        AppTestSupport.advance(10);
    }

    /** Two fingers around the view's centre, from one distance apart to another. */
    private static void pinch(View view, float from, float to) {
        long down = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(fingers(down, down, MotionEvent.ACTION_DOWN, cx, cy, from, 1));
        // Pointer index 1 is shifted into the action, so this is the second finger coming down.
        view.dispatchTouchEvent(fingers(down, down + 10, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, from, 2));
        // Five moves spread the span evenly: from 180 to 260 that is 180, 200, 220, 240 and 260
        // px.
        for (int i = 0; i <= 4; i++) {
            view.dispatchTouchEvent(fingers(down, down + 20 + 10 * i, MotionEvent.ACTION_MOVE, cx, cy,
                    from + (to - from) * i / 4, 2));
        }
        // The second finger lifts first, then the last event lifts finger 0 alone.
        view.dispatchTouchEvent(fingers(down, down + 80, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, to, 2));
        view.dispatchTouchEvent(fingers(down, down + 90, MotionEvent.ACTION_UP, cx, cy, to, 1));
        AppTestSupport.advance(10);
    }

    private static MotionEvent fingers(long down, long time, int action, float cx, float cy, float span, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at cx - span/2 and pointer 1 at cx + span/2 on the same y, so the
            // fingers are exactly span apart; with count 1, only pointer 0 is built.
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
        }
        // Meta state and button state 0, precisions 1, device id, edge flags, source and flags 0.
        return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
