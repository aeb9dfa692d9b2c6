/*
 * Makes the RadioButtons anywhere inside this layout act as one group. Each view added is searched
 * for RadioButtons. Every button found is recorded and given a listener that unchecks the others
 * when it becomes checked. The checked id is found by scanning the recorded buttons.
 */
package com.aldenor.orpheodroidutils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout whose RadioButtons, at any depth, are mutually exclusive, unlike RadioGroup
 * which only groups its direct children.
 */
public class RadioGroup2 extends LinearLayout {

    /**
     * Buttons in the order they were found. Only views passed through addView are searched, with
     * the children they hold at that moment.
     */
    private final List<RadioButton> buttons = new ArrayList<>();

    public RadioGroup2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        collect(child);
    }

    private void collect(View view) {
        if (view instanceof RadioButton) {
            buttons.add((RadioButton) view);
            ((RadioButton) view).setOnCheckedChangeListener(this::onChecked);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i));
        }
    }

    private void onChecked(CompoundButton checked, boolean isChecked) {
        // Each uncheck below calls this listener again with isChecked false, which returns here,
        // so the loop does not recurse.
        if (!isChecked) return;
        for (RadioButton button : buttons) if (button != checked) button.setChecked(false);
    }

    /** The id of the checked button, or -1 when none is. */
    public int getCheckedRadioButtonId() {
        // Returns the first checked button in list order. The listener keeps at most one checked
        // when changes go through it.
        for (RadioButton button : buttons) if (button.isChecked()) return button.getId();
        return -1;
    }
}
