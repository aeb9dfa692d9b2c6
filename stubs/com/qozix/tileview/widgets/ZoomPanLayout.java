/*
 * Stand-in for ZoomPanLayout of TileView (com.qozix.tileview), which is not served here; only the
 * members that MyTileView and StopZoomFragment call. Lays its children out at the content's size
 * times the scale, and scrolls (drag) and scales (pinch) within limits.
 */
package com.qozix.tileview.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

public class ZoomPanLayout extends ViewGroup {

    /**
     * Only FIT is defined in this stub, while TileView's ZoomPanLayout also offers FILL and NONE.
     */
    public enum MinimumScaleMode { FIT }

    private int baseWidth, baseHeight;
    private float scale = 1, minScale = 0, maxScale = 1;
    private MinimumScaleMode minimumScaleMode;
    private float lastX, lastY;
    private final ScaleGestureDetector scaleDetector;

    public ZoomPanLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    /** The content's size at scale 1. */
    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        requestLayout();
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    public float getScale() {
        return scale;
    }

    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    /** FIT: the content never gets smaller than the view can show whole. */
    public void setMinimumScaleMode(MinimumScaleMode mode) {
        minimumScaleMode = mode;
        setScale(scale);
    }

    public void setScale(float value) {
        float min = minScale;
        if (minimumScaleMode == MinimumScaleMode.FIT && getWidth() > 0 && baseWidth > 0 && baseHeight > 0) {
            min = Math.max(min, Math.min((float) getWidth() / baseWidth, (float) getHeight() / baseHeight));
        }
        float newScale = Math.max(min, Math.min(maxScale, value));
        if (newScale == scale) return;
        float oldScale = scale;
        scale = newScale;
        scrollTo(getScrollX(), getScrollY());
        requestLayout();
        invalidate();
        onScaleChanged(newScale, oldScale);
    }

    public void onScaleChanged(float newScale, float oldScale) {
    }

    protected int getScrollMinX() {
        return 0;
    }

    protected int getScrollMinY() {
        return 0;
    }

    protected int getScrollLimitX() {
        return Math.max(0, (int) (baseWidth * scale) - getWidth());
    }

    protected int getScrollLimitY() {
        return Math.max(0, (int) (baseHeight * scale) - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(getScrollMinX(), Math.min(getScrollLimitX(), x)),
                Math.max(getScrollMinY(), Math.min(getScrollLimitY(), y)));
    }

    /** Scrolls the point (x, y) of the content at scale 1 to the top left corner. */
    public void scrollTo(float x, float y) {
        scrollTo((int) (x * scale), (int) (y * scale));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.makeMeasureSpec((int) (baseWidth * scale), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec((int) (baseHeight * scale), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(width, height);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setScale(scale);
    }

    /**
     * Only dragging and pinching are handled in this stub, while TileView's ZoomPanLayout also
     * flings and zooms on a double tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
