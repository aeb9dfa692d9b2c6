// Stand-in for PhotoView's com.github.chrisbanes.photoview.PhotoView (library not served here), with
// the members this app calls. The image is drawn through the image matrix: the scale type gives
// the base scale (CENTER_CROP fills, any other fits), zoom multiplies it; pinch zooms and a drag
// pans when zoomable. The app sets no scale or fling listener, so none is called.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private final PhotoViewAttacher attacher = new PhotoViewAttacher();
    private ScaleType baseType = ScaleType.FIT_CENTER;
    private boolean zoomable = true;
    private float scale = 1f, panX, panY;

    private final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(),
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    scale = Math.max(attacher.getMinimumScale(), Math.min(attacher.getMaximumScale(), scale * detector.getScaleFactor()));
                    update();
                    return true;
                }
            });

    private final GestureDetector gestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (!zoomable) return false;
                    panX -= distanceX;
                    panY -= distanceY;
                    update();
                    return true;
                }
            });

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        baseType = scaleType;
        update();
    }

    /** Turning zoom off also resets it. */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) setScale(1f);
    }

    /** Zooms on the centre: 1 is the scale type's own size. */
    public void setScale(float scale) {
        this.scale = scale;
        panX = panY = 0;
        update();
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomable) scaleDetector.onTouchEvent(event);
        boolean handled = gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || handled || zoomable;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    /** Image matrix from the base scale, the zoom and the pan, which keeps the image over the view. */
    private void update() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) return;
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight(), vw = getWidth(), vh = getHeight();
        float base = baseType == ScaleType.CENTER_CROP ? Math.max(vw / dw, vh / dh) : Math.min(vw / dw, vh / dh);
        float s = base * scale, w = dw * s, h = dh * s;
        panX = Math.max(-Math.max(0, (w - vw) / 2), Math.min(Math.max(0, (w - vw) / 2), panX));
        panY = Math.max(-Math.max(0, (h - vh) / 2), Math.min(Math.max(0, (h - vh) / 2), panY));
        Matrix matrix = new Matrix();
        matrix.setScale(s, s);
        matrix.postTranslate((vw - w) / 2 + panX, (vh - h) / 2 + panY);
        setImageMatrix(matrix);
    }
}
