// Stand-in for PhotoView's com.github.chrisbanes.photoview.PhotoViewAttacher (library not served here):
// only the zoom limits that PhotoView's pinch keeps to.
package com.github.chrisbanes.photoview;

public class PhotoViewAttacher {

    private float minimumScale = 1f;
    private float maximumScale = 3f;

    public float getMinimumScale() {
        return minimumScale;
    }

    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }
}
