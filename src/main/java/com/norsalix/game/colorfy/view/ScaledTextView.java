/*
 * A localized text view that, when both XML attributes are positive, sets its pixel text size to
 * the base size times the screen width over the design width. If either attribute is missing or
 * zero, the inherited size stays as it is.
 */
package com.norsalix.game.colorfy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.talsaria.localization.LocalizedTextView;
import com.norsalix.art.coloring.color.by.number.R;
import com.norsalix.game.colorfy.framework.utils.DisplayUtils;

/**
 * Scales the text size by the ratio of the screen width to the design width.
 */

public class ScaledTextView extends LocalizedTextView{

    private float baseTextSize;
    private float designWidth;

    public ScaledTextView(Context context) {
        super(context);
        // With no attributes, both fields are 0, so this call leaves the size unchanged.
        applyScale();
    }

    public ScaledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScaledTextView);
        // Defaulting to 0 makes a missing attribute turn scaling off through the check in
        // applyScale.
        baseTextSize = typedArray.getFloat(R.styleable.ScaledTextView_textBaseSize, 0);
        designWidth = typedArray.getFloat(R.styleable.ScaledTextView_designWidth, 0);
        typedArray.recycle();
        applyScale();
    }

    private void applyScale() {
        if (baseTextSize > 0 && designWidth > 0) {
            // With a base of 14, a design width of 360 and a 1080 px screen, the ratio is 3 and
            // the text becomes 42 px.
            float widthRatio = DisplayUtils.getScreenWidth() / designWidth;
            // The unit is raw pixels, so the result is not scaled again by the user's font-size
            // setting.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * widthRatio);
        }
    }

}
