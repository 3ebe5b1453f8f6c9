/*
 * Plays a frame animation in a child ImageView that starts invisible and is attached through a
 * post to the main looper. onTouchEvent keeps the latest touch coordinates; showAt then sizes the
 * image from the cell width and the capped radius, sets margins around that point and restarts the
 * animation. A touch must be recorded before showAt for the placement to follow it. release stops
 * the animator and drops pending posts.
 */
package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talsaria.util.DelayedRunner;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.framework.anim.FrameAnimator;
import com.norsalix.game.colorfy.painting.PropManager;

/**
 * Frame animation whose size grows with the bomb radius, centered on the last recorded
 * touch.
 */
public class BombAnimView extends LinearLayout {
    private DelayedRunner handler;
    private float touchX;
    private float touchY;
    private ImageView imageView;
    private FrameAnimator animator;
    private int bombRadius;

    public BombAnimView(Context context) {
        super(context);
        // The main-looper runner makes the addView in createView run on the UI thread, whichever
        // thread builds the view.
        handler = new DelayedRunner(Looper.getMainLooper());
        init();
    }

    public BombAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new DelayedRunner(Looper.getMainLooper());
        init();
    }

    public BombAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new DelayedRunner(Looper.getMainLooper());
        init();
    }

    private void init() {
        // Capped at 8, so the size in showAt is at most cellWidth × 20.
        bombRadius = PropManager.getBombRadius();
        if (bombRadius > 8) {
            bombRadius = 8;
        }
        show();
    }

    public void show() {
        createView();
    }

    private void createView() {
        imageView = new ImageView(getContext());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setVisibility(INVISIBLE);
        animator = new FrameAnimator(imageView, getRes(), 25);

        // The image joins the layout only when this runnable runs, so showAt may set params on it
        // before it is attached.
        handler.post(new Runnable() {
            public void run() {
                addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });
    }

    public void showAt(float cellWidth) {
        if (imageView == null) {
            createView();
        }

        imageView.setVisibility(VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // Example: cellWidth 10 and bombRadius 3 give 10 × 3 × 2.5 = 75 px; at the cap of 8 this is
        // 200 px.
        double baseSize = cellWidth * bombRadius;
        // The cast truncates: cellWidth 10.5 and radius 3 give 78.75, stored as 78.
        int size = (int) (baseSize * 2.5);
        params.width = size;
        params.height = size;
        // Center the animation on the last touch point
        int leftMargin = (int) (touchX - size / 2);
        // size / 2 is integer division: a touch at (300, 400) with size 75 uses 37, giving margins
        // 263 and 363; a touch near the top or left edge gives negative margins.
        int topMargin = (int) (touchY - size / 2);
        params.setMargins(leftMargin, topMargin, 0, 0);

        imageView.setLayoutParams(params);
        playFrames();
    }

    private void playFrames() {
        if (animator != null) {
            animator.stop();
            animator.start();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();

        // Records every event type, so the position comes from the last down, move or up, and the
        // super result is returned unchanged.
        return super.onTouchEvent(event);
    }

    public void release() {
        if (animator != null) {
            animator.stop();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // With the runner cleared, release has to be the last call, since createView posts
            // through it.
            handler = null;
        }
    }

    private int[] getRes() {
        TypedArray frames = getResources().obtainTypedArray(R.array.bomb_frame_anim);
        int length = frames.length();
        int[] ids = new int[length];

        for (int i = 0; i < length; i++) {
            // Entries without a resource id become -1; recycle returns the TypedArray after the
            // ids are copied.
            ids[i] = frames.getResourceId(i, -1);
        }

        frames.recycle();
        return ids;
    }
}
