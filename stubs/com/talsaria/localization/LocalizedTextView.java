// Stand-in for the outside SDK's localized text view.
package com.talsaria.localization;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows a localized text by key, or fills its layout text, used as a format
 * pattern, with a value.
 */
public class LocalizedTextView extends TextView {
    private final String pattern;

    public LocalizedTextView(Context context) {
        this(context, null);
    }

    public LocalizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text from the layout, kept so later values fill the same pattern.
        pattern = String.valueOf(getText());
    }

    /**
     * With a key, shows that key's text with arg (a String) as the default; without one,
     * shows the layout's pattern formatted with arg.
     */
    public void setLocalizedText(String key, Object arg) {
        if (key != null) {
            setText(Localization.getInstance().getString(key, (String) arg));
        } else {
            setText(String.format(pattern, arg));
        }
    }
}
