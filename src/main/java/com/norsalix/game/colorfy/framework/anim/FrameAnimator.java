package com.norsalix.game.colorfy.framework.anim;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * Plays drawable frames once in an image view at a fixed frame rate and hides the view after the
 * last frame.
 */
public class FrameAnimator {
    private final ImageView view;
    private final int[] frameIds;
    private final long frameMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int index;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (index < frameIds.length) {
                view.setImageResource(frameIds[index++]);
                handler.postDelayed(this, frameMillis);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Example: 25 frames per second shows each frame for 40 ms.
     */
    public FrameAnimator(ImageView view, int[] frameIds, int framesPerSecond) {
        this.view = view;
        this.frameIds = frameIds;
        this.frameMillis = 1000 / framesPerSecond;
    }

    public void start() {
        index = 0;
        nextFrame.run();
    }

    public void stop() {
        handler.removeCallbacks(nextFrame);
    }
}
