/*
 * A round, colored button that shows a floor number, with a small up-arrow icon at its top-right
 * that starts hidden. Both constructors build the same children: a centered white label filling
 * the frame, and the icon. The setters then change the label's text, typeface and size, the
 * background color and the icon's visibility.
 */
package com.aldenor.orpheodroidui.stop.map.tileview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** A round button of the floor selector: the floor's number, with an optional marker icon. */
public class FloorSelectorItem extends FrameLayout {

    private final TextView text;
    private final ImageView icon;
    /**
     * Kept as a field so setColor can recolor the same oval that was set as the background.
     */
    private final GradientDrawable background = new GradientDrawable();

    public FloorSelectorItem(Context context) {
        this(context, null);
    }

    public FloorSelectorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setShape(GradientDrawable.OVAL);
        setBackground(background);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.arrow_up_float);
        icon.setVisibility(GONE);
        // END | TOP puts the icon in the top end corner, which is the right side in a
        // left-to-right layout.
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
    }

    public void setIndex(int index) {
        // The number is shown as given; for example, 0 shows "0".
        text.setText(String.valueOf(index));
    }

    public void setColor(int color) {
        background.setColor(color);
    }

    public void setBold(boolean bold) {
        text.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public void setIconVisible(boolean visible) {
        icon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTextSize(float size) {
        // A plain float size is read in scaled pixels, so the label follows the user's font size
        // setting.
        text.setTextSize(size);
    }
}
