/*
 * Both touch hooks turn down every event, so the pager never starts a drag of its own, and taps
 * still reach the views inside its pages.
 */
package com.norsalix.game.colorfy.Layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that cannot be swiped; pages change only through setCurrentItem.
 */
public class UnScrollingViewPage extends ViewPager {

    public UnScrollingViewPage(Context context) {
        super(context);
    }

    public UnScrollingViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves every gesture with the child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
