package com.norsalix.game.colorfy;

import com.norsalix.art.coloring.color.by.number.R;

/**
 * Attribute arrays for obtainStyledAttributes, in ascending attribute id order.
 */
public class StyleableAttrs {

    public static class Styleable {
        /**
         * Index 0 is the design width, index 1 the base text size in px (both floats).
         */
        public static final int[] ScaledTextView = {R.attr.designWidth, R.attr.textBaseSize};
    }
}
