/*
 * Adds one helper to AppCompatTextView: the constructors pass straight to the superclass, and
 * setLocalizedText fills the label from a Localization lookup.
 */
package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.talsaria.localization.Localization;

/**
 * Text button whose label can be set from a localization key.
 */
public class CustomButton extends AppCompatTextView {

    public CustomButton(Context context) {
        super(context);
    }

    /**
     * The attribute-taking forms let layouts inflate this view from XML.
     */
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * defaultText goes to Localization with the key; this method adds no fallback of its own.
     */
    public void setLocalizedText(String key, String defaultText) {
        setText(Localization.getInstance().getString(key, defaultText));
    }
}
