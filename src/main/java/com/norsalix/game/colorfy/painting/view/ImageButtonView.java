package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * Image-only button; its look comes from the background drawable.
 */
public class ImageButtonView extends AppCompatImageButton {

    public ImageButtonView(Context context) {
        super(context);
    }

    public ImageButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
