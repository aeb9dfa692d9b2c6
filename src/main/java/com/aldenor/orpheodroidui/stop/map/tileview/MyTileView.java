/*
 * Extends a tile map view so it can scroll past its edges by scrollOffset pixels on every side,
 * and forwards each scale change to one registered listener. smoothScrollAndScale moves scroll
 * position and scale together over one second. A ValueAnimator feeds a linear fraction to an
 * update listener, which sets the scale and scrolls on every frame. Starting a new animation
 * cancels the previous one, so only one runs at a time.
 */
package com.aldenor.orpheodroidui.stop.map.tileview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import com.qozix.tileview.TileView;

/*
* Tile view whose scroll limits can be extended by a configurable offset,
* so that the map can be scrolled beyond its edges.
*/
public class MyTileView extends TileView
{
	public interface ScaleChangedListener
    {
    	void onScaleChanged(float scale, float previousScale);
    }

    /**
     * Only one listener is kept; registering another replaces it, and null means none.
     */
    private ScaleChangedListener listener = null;

    /**
     * The last animation started, kept so the next call can cancel it.
     */
    private ValueAnimator animator = null;
    
	/**
	 * Only this constructor turns off child clipping; the constructors that take attributes leave
	 * the default.
	 */
	public MyTileView(Context context)
	{
		super(context, null);
		
		//disable clips on map view children(ie: markers or custom tile view)
		setClipChildren(false);
	}

	public MyTileView(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);

	}

	public MyTileView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void onScaleChanged(float newScale, float oldScale)
	{
		super.onScaleChanged(newScale, oldScale);
		
		// The listener runs after the base class has handled the change.
		if (listener!=null) listener.onScaleChanged(newScale, oldScale);
	}
	
    /**
     * Extra scroll room in pixels beyond each edge; 0 keeps the base bounds. Example: with 100,
     * min X becomes base minus 100 and limit X base plus 100.
     */
    private int scrollOffset = 0;
    
    public void setScrollOffset(int val)
    {
        scrollOffset =val;
    }
    
    public int getScrollOffset()
    {
        return scrollOffset;
    }

    @Override
    protected int getScrollMinX()
    {
        return super.getScrollMinX() - scrollOffset;
    }

    @Override
    protected int getScrollMinY()
    {
        return super.getScrollMinY() - scrollOffset;
    }

    @Override
    protected int getScrollLimitX()
    {
        return super.getScrollLimitX() + scrollOffset;
    }

    @Override
    protected int getScrollLimitY()
    {
        return super.getScrollLimitY() + scrollOffset;
    }
    

	public void registerForScaleChanged(ScaleChangedListener listener)
	{
		this.listener = listener;
	}

	public void smoothScrollAndScale(int destX, int destY, float destScale)
	{	
		//cancel existing animation
		if (animator != null)
		{
			// Removing the update listener before cancelling stops the old animation from applying
			// any further frame.
			animator.removeAllUpdateListeners();
			animator.cancel();
		}
		
		Point startPoint = new Point(getScrollX(), getScrollY());
		
		// Adjust starting scroll x / y according to the current scale.
		startPoint.x = (int) (startPoint.x / getScale());
		// The current scroll is divided by the current scale before interpolating. Example:
		// scrollX 600 at scale 2 gives a start x of 300.
		startPoint.y = (int) (startPoint.y / getScale());
		
		Point endPoint = new Point(destX, destY);
		
		// Fraction runs from 0 to 1 over 1000 ms; scale and position are derived from it in the
		// listener.
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(1000);
		animator.addUpdateListener(new MyTileViewAnimationListener(this, startPoint, endPoint, getScale(), destScale));
		animator.start();
	}
	
	/**
	 * Holds the start and end values of one animation and interpolates all three linearly on each
	 * frame.
	 */
	private static class MyTileViewAnimationListener implements ValueAnimator.AnimatorUpdateListener
	{
		private final MyTileView tileView;
		private final Point fromPoint;
		private final Point toPoint;
		private final float fromScale;
		private final float toScale;
		
		public MyTileViewAnimationListener(MyTileView tileView, Point fromPoint, Point toPoint, float fromScale, float toScale)
		{
			this.tileView= tileView;
			this.fromPoint = fromPoint;
			this.toPoint = toPoint;
			this.fromScale = fromScale;
			this.toScale = toScale;
		}
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation)
  		{
  			float fraction = (float) animation.getAnimatedValue();
  			
  			// Example: scale 1 to 3 at fraction 0.5 gives 2; x from 300 to 500 gives 400.
  			float currentScale = fromScale + (toScale - fromScale) * fraction;
  			float currentX = fromPoint.x + (toPoint.x - fromPoint.x) * fraction;
  			float currentY = fromPoint.y + (toPoint.y - fromPoint.y) * fraction;
  			
  			//scaling
  			tileView.setScale(currentScale);
  			
  			//scrolling
  			tileView.scrollTo(currentX, currentY);
  		}
    };
}
