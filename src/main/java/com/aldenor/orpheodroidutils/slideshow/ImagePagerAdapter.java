/*
 * Supplies a ViewPager with one zoomable PhotoView page per bitmap. Each page is inflated from a
 * layout, given the current scaling mode, listeners and zoom limits, and added to the pager's
 * container; the page view itself is the key returned to the pager. Created image views are
 * remembered by position so resetScaleImage can later restore a page's zoom. Destroyed pages are
 * detached and their background drawables are unbound. Listeners and the scaling type are read
 * only when a page is built, so they must be set before the pager builds pages.
 */
package com.aldenor.orpheodroidutils.slideshow;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.OnSingleFlingListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.aldenor.orpheodroidutils.R;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * These listeners are handed to every new page; a null listener leaves that event unhandled.
     */
    protected OnScaleChangedListener onScaleChangedListener;
    protected View.OnClickListener onClickListener;
    protected OnSingleFlingListener onSingleFlingListener;

    protected List<Bitmap> bitmaps;
    /**
     * One slot per bitmap, sized when the list is set. A slot stays null until its page has been
     * built.
     */
    private ImageView[] imageViews;

    /**
     * Points only at the progress bar of the page built most recently.
     */
    protected ProgressBar progressBar;

    /**
     * Null, or any value other than "fit" in any case, means crop to fill.
     */
    private String imageScalingType = null;

    public ImagePagerAdapter(List<Bitmap> bitmaps) {
        setBitmaps(bitmaps);
    }

    public ImagePagerAdapter(List<Bitmap> bitmaps, View.OnClickListener onSingleTapConfirmedListener) {
        setBitmaps(bitmaps);
        this.onClickListener = onSingleTapConfirmedListener;
    }

    public ImagePagerAdapter(List<Bitmap> bitmaps, View.OnClickListener onSingleTapConfirmedListener, OnScaleChangedListener onScaleChangedListener) {
        setBitmaps(bitmaps);
        this.onClickListener = onSingleTapConfirmedListener;
        this.onScaleChangedListener = onScaleChangedListener;
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = inflater.inflate(R.layout.image, container, false);

        PhotoView imageView = view.findViewById(R.id.image_imageview);
        boolean cropToFill = !"fit".equalsIgnoreCase(imageScalingType);
        imageView.setScaleType(cropToFill ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(!cropToFill);
        imageView.setOnSingleFlingListener(onSingleFlingListener);
        imageView.setOnClickListener(onClickListener);
        imageView.setOnScaleChangeListener(onScaleChangedListener);
        imageView.setZoomable(getCount() == 1); // zoom only enabled when there is a single image

        Bitmap bitmap = bitmaps.get(position);

        // Set minimum scale to "fit" if fill-crop is displayed
        if (cropToFill && bitmap != null) {
            // This is the smaller aspect ratio divided by the larger one, so zooming out can reach
            // a scale at which the whole image fits. For example, a 1080x1920 container (0.5625)
            // with a 1600x1200 bitmap (1.333) gives 0.5625 / 1.333 ≈ 0.42.
            float minimumScale = (Math.min((float) container.getMeasuredWidth() / (float) container.getMeasuredHeight(), (float) bitmap.getWidth() / (float) bitmap.getHeight())) / (Math.max((float) container.getMeasuredWidth() / (float) container.getMeasuredHeight(), (float) bitmap.getWidth() / (float) bitmap.getHeight()));
            imageView.getAttacher().setMinimumScale(minimumScale);
        }
        imageView.getAttacher().setMaximumScale(5f);

        progressBar = view.findViewById(R.id.image_progressbar);
        // A null bitmap leaves the progress bar showing and the page empty.
        if (bitmap != null) {
            progressBar.setVisibility(View.GONE);
            imageView.setImageBitmap(bitmap);
        }
        // Adding the view to the container is the adapter's job in instantiateItem. The same view
        // is returned as the page key that isViewFromObject compares against.
        container.addView(view);

        // Positions beyond the array, as when the list grew after setBitmaps, are not recorded and
        // cannot be reset.
        if (imageViews != null && imageViews.length > position) {
            imageViews[position] = imageView;
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        unbindDrawables(view);
    }

    /**
     * Unbinds all drawables from the view hierarchy
     */
    private void unbindDrawables(View view) {
        // Clearing the callback detaches each background drawable from its view. The walk recurses
        // into children before removeAllViews empties each group.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Resets the zoom of the image at the given position
     */
    public void resetScaleImage(int index) {
        // Does nothing for a position whose page was never recorded. Otherwise it returns the page
        // to scale 1 and reapplies the single-image zoom rule.
        if (imageViews != null && imageViews.length > index && imageViews[index] != null && imageViews[index] instanceof PhotoView) {
            ((PhotoView) imageViews[index]).setScale(1f);
            ((PhotoView) imageViews[index]).setZoomable(getCount() == 1); // zoom only enabled when there is a single image
        }
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    /**
     * Setting a list also reallocates the view slots and drops any recorded views. A null list
     * keeps the old slots.
     */
    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        if (bitmaps != null) {
            imageViews = new ImageView[bitmaps.size()];
        }
    }

    public void setOnClickListener(View.OnClickListener onSingleTapConfirmedListener) {
        this.onClickListener = onSingleTapConfirmedListener;
    }

    public void setOnSingleFlingListener(OnSingleFlingListener onSingleFlingListener) {
        this.onSingleFlingListener = onSingleFlingListener;
    }

    /**
     * Only pages built after this call use the new mode.
     */
    public void setImageScalingType(String imageScalingType) {
        this.imageScalingType = imageScalingType;
    }

    public String getImageScalingType() {
        return imageScalingType;
    }
}
