/*
 * A view animation that rotates around the Y axis for 500 ms on an accelerate-decelerate curve,
 * and swaps which of two views is visible at the midpoint. applyTransformation runs each frame
 * with the interpolated time. Calling reverse before the start makes it rotate the other way.
 */
package com.aldenor.orpheodroidui.stop.flip;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the view it runs on half a turn around its vertical axis through (centerX, centerY);
 * halfway, fromView is hidden and toView shown.
 */
public class FlipAnimator extends Animation {

    private final View fromView;
    private final View toView;
    private final float centerX;
    private final float centerY;
    private final Camera camera = new Camera();
    private boolean reversed;

    public FlipAnimator(View fromView, View toView, int centerX, int centerY) {
        this.fromView = fromView;
        this.toView = toView;
        this.centerX = centerX;
        this.centerY = centerY;
        setDuration(500);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /** Turns the other way round. */
    public void reverse() {
        reversed = true;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // At 0.5 the angle jumps from 90 to -90 degrees, so the second half runs from -90 back to
        // 0 and toView ends facing front, not mirrored; for example, time 0.75 gives 135 - 180 =
        // -45.
        float degrees = 180 * interpolatedTime;
        if (interpolatedTime >= 0.5f) {
            degrees -= 180;
            // The visibilities are set again on every frame from the midpoint on, not just once.
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(reversed ? -degrees : degrees);
        // The camera rotates about the origin, so the translations below move (centerX, centerY)
        // to the origin before the rotation and back after it.
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
