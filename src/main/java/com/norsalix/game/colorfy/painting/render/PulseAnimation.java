/*
 * Animates a guide circle's radius and schedules its repeats. start sets the base radius to 0.5,
 * builds a diffuse animator that eases currentRadius down to 90% and snaps it back at the end,
 * starts that animator along with the scale animator, and asks the scheduler for message 1.
 * handlerCallback answers message 1 by restarting in double mode, or by replaying the flash and
 * diffuse animators otherwise, and answers message 2 by restarting. Each animation frame requests
 * a guide render, so setRenderer must be called before start.
 */
package com.norsalix.game.colorfy.painting.render;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.talsaria.util.DelayedRunner;
import com.ihs.commons.config.AppConfig;

public class PulseAnimation extends GlProgram {
	/**
	 * Millisecond intervals read from app config under the sandbox newbie-guide keys, with 300 and
	 * 1500 as the defaults.
	 */
	private static final int appearInterval = AppConfig.getInt(300, new String[]{"Application", "SandboxPlayMode", "SandboxNewbieGuide", "double_circle_appear_interval"});
	private static final int flashInterval = AppConfig.getInt(1500, new String[]{"Application", "SandboxPlayMode", "SandboxNewbieGuide", "double_circle_flash_interval"});


	private ValueAnimator scaleAnimator;
	private ValueAnimator diffuseAnimator;
	private ValueAnimator flashAnimator;

	private float currentRadius;
	private float baseRadius;

	private DelayedRunner scheduler;

	/**
	 * Per-instance config values, each with a 600 ms default.
	 */
	private long diffuseTime = AppConfig.getInt(600, new String[]{"Application", "SandboxPlayMode", "SandboxNewbieGuide", "double_circle_diffuse_time"});
	private long singleFlashInterval = AppConfig.getInt(600, new String[]{"Application", "SandboxPlayMode", "SandboxNewbieGuide", "single_circle_flash_interval"});

	private float startX = 0;
	private float startY = 0;
	private float targetX = 0;
	private float targetY = 0;
	private boolean doubleMode = false;

	public PulseAnimation() {
		super();
		setup();
	}

	private void createDiffuseAnimator() {
		// Eases from baseRadius to 90% of it over appearInterval ms: with base 0.5 and the 300 ms
		// default, currentRadius goes from 0.5 to 0.45.
		diffuseAnimator = createAnimator(baseRadius, baseRadius * 0.9f, appearInterval, new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = ((Float) animation.getAnimatedValue()).floatValue();
				currentRadius = value;
				renderer.requestGuideRender();
			}
		}, new AccelerateDecelerateInterpolator());
		diffuseAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Restores the full radius once the animation ends, so the circle does not rest at
				// the shrunken size.
				currentRadius = baseRadius;
			}
		});
	}

	private ValueAnimator createAnimator(float start, float end, long interval,
	                                     ValueAnimator.AnimatorUpdateListener listener,
	                                     TimeInterpolator interpolator) {
		ValueAnimator animator = ValueAnimator.ofObject(new FloatEvaluator(), start, end);
		animator.addUpdateListener(listener);
		animator.setDuration(interval);
		animator.setInterpolator(interpolator);
		return animator;
	}

	public void start() {
		baseRadius = 0.5f;
		// A new diffuse animator is built on every start, picking up the current baseRadius.
		createDiffuseAnimator();

		scaleAnimator.start();
		diffuseAnimator.start();

		// Double mode waits singleFlashInterval (600 ms by default) before message 1; single mode
		// waits appearInterval (300 ms by default).
		if (doubleMode) {
			scheduler.scheduleMessage(1, singleFlashInterval);
		} else {
			scheduler.scheduleMessage(1, appearInterval);
		}

		applyHidden(false);
	}

	public boolean matchesPosition(int x, int y) {
		// The int arguments are widened to float and compared exactly with the stored target.
		return targetX == x && targetY == y;
	}

	public boolean isDoubleAt(int x, int y) {
		return doubleMode && matchesPosition(x, y);
	}

	public void applyHidden(boolean hidden) {
		setHidden(hidden);
	}

	Handler.Callback handlerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					//单独模式的时候直接让圆闪烁
					if (doubleMode) {
						start();
					} else {
						flashAnimator.start();
						diffuseAnimator.start();
					}
					break;
				case 2:
					start();
					break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback, per
			// the Handler.Callback contract.
			return false;
		}
	};

	private void setup() {
	}

	public class FloatEvaluator implements TypeEvaluator {
		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			// The fraction has already passed through the animator's interpolator; this step only
			// interpolates linearly between the boxed floats. Fraction 0.25 from 0.5 to 0.45 gives
			// 0.4875.
			return evaluateFloat(fraction, ((Float) startValue).floatValue(), ((Float) endValue).floatValue());
		}

		public Float evaluateFloat(float fraction, Float startValue, Float endValue) {
			float startFloat = startValue;
			return startFloat + fraction * (endValue - startFloat);
		}
	}

}
