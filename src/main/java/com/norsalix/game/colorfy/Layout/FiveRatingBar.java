/*
 * A rating bar fixed at five stars that moves in whole steps and hands ratings on as ints;
 * getRatingStar and the listener both truncate the float rating, which the step size of 1 keeps
 * whole, and a new listener replaces the previous one.
 */
package com.norsalix.game.colorfy.Layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * A rating bar of five whole stars that reports the chosen star count.
 */
public class FiveRatingBar extends RatingBar {

    public interface OnRatingListener {
        void onRatingChanged(int rating);
    }

    public FiveRatingBar(Context context) {
        this(context, null);
    }

    public FiveRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(1f);
    }

    public void setOnRatingListener(final OnRatingListener listener) {
        setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Fires for changes made by the user and by code alike, since fromUser is ignored.
                listener.onRatingChanged((int) rating);
            }
        });
    }

    public int getMaxStar() {
        return getNumStars();
    }

    public int getRatingStar() {
        return (int) getRating();
    }
}
