// Stand-in for PhotoView's com.github.chrisbanes.photoview.OnSingleFlingListener (library not served here).
package com.github.chrisbanes.photoview;

public interface OnSingleFlingListener {
}
