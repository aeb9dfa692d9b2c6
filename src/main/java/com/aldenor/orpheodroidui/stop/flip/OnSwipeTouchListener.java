package com.aldenor.orpheodroidui.stop.flip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a horizontal swipe: a touch that ends at least 50dp left or right of where it started,
 * further sideways than up or down.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private final float minDistance;
    private float downX, downY;

    public OnSwipeTouchListener(Context context) {
        minDistance = 50 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > minDistance && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                if (dx > 0) onSwipeRight();
                else onSwipeLeft();
            }
        }
        return true;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
