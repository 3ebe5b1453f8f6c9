// Stand-in for the outside SDK's in-layout toast view.
package com.talsaria.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView placed in a layout that shows a short message for a while, then hides. It stays
 * hidden until a message is shown.
 */
public class ToastView extends TextView {
    private static final long SHOW_MILLIS = 3000;
    private static final long FADE_MILLIS = 200;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public ToastView(Context context) {
        this(context, null);
    }

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void showText(String text) {
        removeCallbacks(hideTask);
        setText(text);
        animate().cancel();
        setAlpha(0f);
        setVisibility(View.VISIBLE);
        animate().alpha(1f).setDuration(FADE_MILLIS);
        postDelayed(hideTask, SHOW_MILLIS);
    }

    public void showMessage(String text) {
        showText(text);
    }

    public void dismiss() {
        removeCallbacks(hideTask);
        animate().cancel();
        setVisibility(View.GONE);
    }
}
