// Stand-in for PhotoView's com.github.chrisbanes.photoview.OnScaleChangedListener (library not served here).
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {
}
