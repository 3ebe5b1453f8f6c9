/*
 * Holds an origin point and a colour for an overlay that can fade out. With blinking on, the
 * overlay shows at full strength until a delayed message on the main looper clears holding. After
 * that, each advance() call lowers alpha and reports whether the overlay still shows. restart()
 * arms the delay again and stop() ends the fade at once.
 */
package com.norsalix.game.colorfy.painting.effect;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.talsaria.util.DelayedRunner;

public class Highlight {

	public Point getOrigin() {
		return origin;
	}

	public int getColor() {
		return color;
	}

	public boolean isBlinking() {
		return blinking;
	}

	private Point origin;
	private int color;
	private boolean blinking = false;
	private boolean visible = false;
	private DelayedRunner timer;

	// config blink
	private int duration;
	private int red;
	private int green;
	private int blue;

	public Highlight(Point origin, int color) {
		this.setup(origin, color);
	}

	/**
	 * blinking and duration have to be assigned before setup, because setup reads them. The
	 * colour's alpha is replaced with 102 out of 255, which is 40%.
	 */
	public Highlight(Point origin, int color, int duration, boolean blinking) {
		this.blinking = blinking;
		this.duration = duration;
		this.setup(origin, Color.argb(102, Color.red(color),
				Color.green(color), Color.blue(color)));
	}

	private boolean holding = true;

	private void setup(Point origin, int color) {
		this.origin = origin;
		this.color = color;
		this.red = Color.red(this.color);
		this.green = Color.green(this.color);
		this.blue = Color.blue(this.color);
		// Message 1 only clears holding; the fading itself happens in advance(). Without blinking,
		// no message is scheduled here, so alpha never drops.
		this.timer = new DelayedRunner(Looper.getMainLooper(),
				new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						if (msg.what == 1) {
							Highlight.this.holding = false;
						}
						return true;
					}
				});
		this.visible = (this.blinking == true ? true : false);
		if (this.blinking == true) {
			this.timer.scheduleMessage(1, duration);
		}
	}

	private double alpha = 1.0;

	public boolean advance() {
		if (alpha < 0.0) {
			this.visible = false;
			this.color = 0;
		} else {
			if (!this.holding) {
				// The float 0.2f is widened to double, so five decrements leave alpha just below
				// zero. The fifth call then draws with alpha 0, and the next call hides the
				// overlay.
				alpha -= 0.2f;
			}
			// Alpha scales the base of 102, so an alpha of about 0.8 gives (int) 81.6 = 81.
			this.color = Color.argb((int) (alpha * 102), red, green, blue);
			this.visible = true;
		}
		return this.visible;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void restart() {
		this.alpha = 1.0;
		this.visible = true;
		this.color = Color.argb(102, red, green, blue);
		this.timer.cancelMessage(1);
		this.timer.scheduleMessage(1, duration);
		this.holding = true;
	}

	public void stop() {
		// A negative alpha makes every later advance() return false until restart() is called.
		this.alpha = -1.0;
		this.visible = false;
		this.color = 0;
		this.holding = false;
		this.timer.cancelMessage(1);
	}
}
