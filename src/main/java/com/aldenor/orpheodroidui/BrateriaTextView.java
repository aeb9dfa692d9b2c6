/*
 * Sets its text size from a FontSize in scale-independent pixels, so body1 gives 16sp, which
 * follows the user's font scale.
 */
package com.aldenor.orpheodroidui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView sized by the app's FontSize.
 */
public class BrateriaTextView extends TextView {

    public BrateriaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextSize(FontSize fontSize) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.getSize());
    }
}
