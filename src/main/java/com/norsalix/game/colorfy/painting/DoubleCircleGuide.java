/*
 * Drives a pulsing circle guide. start() rebuilds and runs a short animator that shrinks the inner
 * radius from baseRadius to 90% of it. Each end of that animator posts message 1 on the main
 * looper, and while the state is Running the callback restarts the same animator after the appear
 * interval, giving a repeating pulse. Every frame pushes the centre, inner radius, colour and two
 * outer ring radii to the CircleLayout and invalidates it. drawCircles supplies the real centre
 * and radius. stop and pause both end the animators, drop queued restarts and hide the renderer;
 * they differ only in the state they record.
 */
package com.norsalix.game.colorfy.painting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.norsalix.game.colorfy.painting.render.CircleLayout;

public class DoubleCircleGuide {
    public enum PlayState {
        Running,
        Paused,
        Stopped
    }

    /**
     * The timings come from remote config, in milliseconds, with defaults of 300 (pause between
     * pulses) and 1500.
     */
    private static final int doubleCircleAppearInterval = com.ihs.commons.config.AppConfig.getInt(300, new String[]{"Application", "SandboxPlayMode", "SandboxNewbieGuide", "double_circle_appear_interval"});
    private static final int doubleCircleFlashInterval = com.ihs.commons.config.AppConfig.getInt(1500, new String[]{"Application", "SandboxPlayMode", "SandboxNewbieGuide", "double_circle_flash_interval"});

    /**
     * The defaults are 600 ms each. doubleCircleDiffuseTime sets the length of both ring
     * animators.
     */
    private long doubleCircleDiffuseTime = com.ihs.commons.config.AppConfig.getInt(600, new String[]{"Application", "SandboxPlayMode", "SandboxNewbieGuide", "double_circle_diffuse_time"});
    private long singleCircleFlashTime = com.ihs.commons.config.AppConfig.getInt(600, new String[]{"Application", "SandboxPlayMode", "SandboxNewbieGuide", "single_circle_flash_interval"});

    private float baseRadius;
    private float currentRadius;
    private float firstCircleScale = 0;
    private float secondCircleScale = 0;
    private float spareScaleA = 0;
    private float spareScaleB = 0;
    private PointF center;

    private boolean isPaused = false;
    private ValueAnimator firstCircleAnimator;
    private ValueAnimator secondCircleAnimator;
    private ValueAnimator doubleCircleDiffuseAnimator;

    private static int defaultColor = 0xFF0096FF;
    private int currentColor = defaultColor;

    /**
     * Starts as Stopped, so any message that arrives before start() is ignored by the callback.
     */
    private PlayState state = PlayState.Stopped;
    private com.talsaria.util.DelayedRunner handler;
    private CircleLayout renderer;

    public DoubleCircleGuide(CircleLayout renderer) {
        this.renderer = renderer;
        initialize();
    }

    /**
     * Outer ring radii are baseRadius × (ring scale + 1). A scale of 0 gives baseRadius and a
     * scale of 1 gives twice baseRadius. With baseRadius 40, the rings span 40 to 80.
     */
    public void drawCircles(PointF center, float inRadius) {
        baseRadius = inRadius;
        this.center = center;
        renderer.setGeometry(this.center,
                currentRadius,
                currentColor,
                baseRadius * (firstCircleScale + 1.0f),
                38655,
                baseRadius * (secondCircleScale + 1.0f),
                38655);
        renderer.invalidate();
    }

    /**
     * Same geometry as drawCircles, but with the stored centre and radius and no invalidate.
     * Callers invalidate it themselves through redrawFrame.
     */
    private void drawCircleFrame() {
        renderer.setGeometry(center,
                currentRadius,
                currentColor,
                baseRadius * (firstCircleScale + 1.0f), 38655, baseRadius * (secondCircleScale + 1.0f), 38655);
    }

    private void initialize() {
        initHandler();
        initCircleAnimators();
    }

    private void initHandler() {
        handler = new com.talsaria.util.DelayedRunner(Looper.getMainLooper(), this.handlerCallback);
    }

    /**
     * Messages act only while Running. Message 1 restarts the pulse animator; message 2 falls
     * through and does nothing.
     */
    Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (state == DoubleCircleGuide.PlayState.Running) {
                switch (msg.what) {
                    case 1:
                        doubleCircleDiffuseAnimator.start();
                        break;
                    case 2:
                        break;
                }
            }
            return false;
        }
    };

    private void initCircleAnimators() {
        // Both ring animators run their scale from 0 to 1 with ease-in/ease-out. Each frame also
        // resets the inner radius through applyScale.
        firstCircleAnimator = createAnimator(0.0f, 1.0f, doubleCircleDiffuseTime, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                firstCircleScale = (Float) animation.getAnimatedValue();
                applyScale(firstCircleScale);
                drawCircleFrame();
                redrawFrame();
            }
        }, new AccelerateDecelerateInterpolator());
        secondCircleAnimator = createAnimator(0.0f, 1.0f, doubleCircleDiffuseTime, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                secondCircleScale = (Float) animation.getAnimatedValue();
                applyScale(secondCircleScale);
                drawCircleFrame();
                redrawFrame();
            }
        }, new AccelerateDecelerateInterpolator());

        // When the second ring finishes, message 2 is queued after the flash interval, and the
        // callback takes no action on it.
        secondCircleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handler.sendEmptyMessageDelayed(2, doubleCircleFlashInterval);
            }
        });
    }

    /**
     * The range is fixed from baseRadius at build time. With the 0.5 set in startAnimations, it
     * runs 0.5 → 0.45 over 300 ms by default, and a later drawCircles does not change that range.
     */
    private void initDoubleCircleAnimator() {
        doubleCircleDiffuseAnimator = createDiffuseAnimator(baseRadius, baseRadius * 0.9f, doubleCircleAppearInterval, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animateValue = (Float) animation.getAnimatedValue();
                currentRadius = animateValue;
                // Until drawCircles has supplied a centre, frames only update currentRadius and
                // nothing is pushed to the renderer.
                if(center != null) {
                    drawCircleFrame();
                    redrawFrame();
                }

            }
        }, new AccelerateDecelerateInterpolator());

        doubleCircleDiffuseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Snaps the inner radius back to full size before the next pulse is queued, so the
                // gap between pulses shows the full circle.
                currentRadius = baseRadius;
                handler.removeMessages(doubleCircleAppearInterval);
                handler.sendEmptyMessageDelayed(1, doubleCircleAppearInterval);
            }
        });
    }

    /**
     * Only an exact 0 shrinks the circle to 90%. Any other progress value restores the full
     * baseRadius.
     */
    private void applyScale(float scale) {
        if (scale == 0.0f) {
            currentRadius = baseRadius * 0.9f;
        } else {
            currentRadius = baseRadius;
        }
    }

    private ValueAnimator createAnimator(float from, float to, long duration, ValueAnimator.AnimatorUpdateListener listener, TimeInterpolator interpolator) {
        ValueAnimator output = ValueAnimator.ofFloat(from, to);
        output.addUpdateListener(listener);
        output.setDuration(duration);
        output.setInterpolator(interpolator);
        return output;
    }

    /**
     * Linear interpolation of boxed floats. At fraction 0.5 between 0.5 and 0.45 it returns 0.475.
     */
    public class FloatEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (Float) startValue, (Float) endValue);
        }

        public Float interpolate(float fraction, Float startValue, Float endValue) {
            return startValue + fraction * (endValue - startValue);
        }
    }

    /**
     * Uses ofObject with FloatEvaluator instead of ofFloat. The interpolator still shapes the
     * fraction before the evaluator sees it.
     */
    private ValueAnimator createDiffuseAnimator(float from, float to, long duration, ValueAnimator.AnimatorUpdateListener listener, TimeInterpolator interpolator) {
        ValueAnimator output = ValueAnimator.ofObject(new FloatEvaluator(), from, to);
        output.addUpdateListener(listener);
        output.setDuration(duration);
        output.setInterpolator(interpolator);
        return output;
    }

    public DoubleCircleGuide.PlayState getState() {
        return state;
    }

    private void setState(DoubleCircleGuide.PlayState current) {
        state = current;
    }

    /**
     * The animator is rebuilt on every start, so each run picks up the current baseRadius. The
     * renderer is shown only after the pulse has begun.
     */
    private void startAnimations() {
        baseRadius = 0.5f;
        initDoubleCircleAnimator();
        doubleCircleDiffuseAnimator.start();
        setRendererHidden(false);
    }

    private void stopAnimations() {
        if (firstCircleAnimator != null) {
            firstCircleAnimator.cancel();
        }

        if (secondCircleAnimator != null) {
            secondCircleAnimator.cancel();
        }

        // end() jumps to the final value and fires the end listener, which queues message 1 again.
        // The removal below must therefore come after this call.
        if (doubleCircleDiffuseAnimator != null) {
            doubleCircleDiffuseAnimator.end();
        }

        // Clears the pulse restart that the end() above just queued. Without this, a pending
        // message could restart the pulse after stopping, if the state were Running again by then.
        if (handler != null) {
            handler.removeMessages(1);
        }

        setRendererHidden(true);
    }

    /**
     * Animations start before the state becomes Running. The first restart message is handled only
     * after the pulse ends, and by then the state is already Running.
     */
    public void start() {
        startAnimations();
        setState(DoubleCircleGuide.PlayState.Running);
    }

    public void stop() {
        stopAnimations();
        setState(DoubleCircleGuide.PlayState.Stopped);

    }

    public void pause() {
        stopAnimations();
        setState(PlayState.Paused);
    }

    public void setRendererHidden(boolean hidden) {
        renderer.setHidden(hidden);
    }

    private void redrawFrame() {
        renderer.invalidate();
    }
}
