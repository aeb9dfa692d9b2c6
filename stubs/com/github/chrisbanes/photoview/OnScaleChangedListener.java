// Stand-in for PhotoView's com.github.chrisbanes.photoview.OnScaleChangedListener (library not served here).
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {

    /** Called on each pinch step with the step's factor and focus. */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
