/*
 * Draws a white ring that grows outward while its stroke thickens and fades, as a one-shot pulse.
 * start resets the paint alpha, sets the radius to 30 dp and the step to 2 dp, then posts a task
 * to the DelayedRunner. That task takes the centre from the layout params and sends message 0.
 * Each message 0 grows the radius, widens the stroke, lowers the alpha and invalidates, then
 * re-sends itself until the ring is fully transparent.
 */
package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talsaria.util.DelayedRunner;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;

public class CircleLoadingView extends View {
    private float radius;
    private float maxRadius;
    private float step = 0;
    private float centerX;
    private float centerY;
    private final int flags = 0;

    private Paint ringPaint, shadowPaint;
    private DelayedRunner timer;
    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                radius = expand(ringPaint, radius);
                invalidate();
                // keep expanding and fading until the ring is fully transparent
                if (ringPaint.getAlpha() != 0) {
                    // 2*1000/40 is 50 ms between frames, which is 20 steps per second.
                    timer.sendEmptyMessageDelayed(0, 2*1000 / 40);
                }
            }
            return true;
        }
    };
    public CircleLoadingView(Context context) {
        super(context);
        ringPaint = new Paint();
        shadowPaint = new Paint();
        init();
    }
    private void init() {
        radius = 0;

        configurePaint(ringPaint);
        configurePaint(shadowPaint);

        timer = new DelayedRunner(callback);
    }
    private void configurePaint(Paint paint) {
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);
        // Integer math gives 255*8/10 = 204 as the starting alpha.
        paint.setAlpha(255*8/10);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);

    }
    public void start() {
        // Resetting the alpha lets a finished pulse replay, since the loop stops at alpha 0.
        configurePaint(ringPaint);
        configurePaint(shadowPaint);
        radius = DisplayUtils.dpToPx(30);
        maxRadius = DisplayUtils.dpToPx(30);
        step = DisplayUtils.dpToPx(2);
        timer.post(new Runnable() {
            @Override
            public void run() {
                // The layout params must hold exact pixel sizes. MATCH_PARENT and WRAP_CONTENT are
                // negative constants and would put the centre off the view. Integer division drops
                // an odd last pixel.
                centerX = getLayoutParams().width / 2;
                centerY = getLayoutParams().height / 2;
                timer.sendEmptyMessage(0);
            }
        });
    }
    private float expand(Paint paint, float radius) {
        radius += step;
        // The stroke is 18% of the radius, so at 32 dp it is about 5.8 dp wide.
        float width = 0.18F * radius;
        paint.setStrokeWidth(width);
        // From 204, the alpha drops by 20 per frame to 24 after nine frames. The tenth frame gives
        // 4, which is snapped to 0, so the pulse lasts about 500 ms and grows 20 dp.
        int alpha = paint.getAlpha() - 20;
        if (alpha < 10) {
            alpha = 0;
        }
        paint.setAlpha(alpha);
        return radius;

    }
}
