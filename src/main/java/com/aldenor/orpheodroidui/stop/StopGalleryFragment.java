package com.aldenor.orpheodroidui.stop;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidutils.slideshow.Image;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A stop showing images, with the description of the image in front in a sliding panel. The
 * subclass binds the panel's views.
 */
public abstract class StopGalleryFragment extends StopFragment {

    protected List<Image> images = new ArrayList<>();

    protected SlidingUpPanelLayout slidingUpPanelLayout;
    protected View slidingContent;
    protected ImageView slidingContentImage;
    protected ScrollView slidingContentScrollView;
    protected BrateriaTextView slidingContentDescription;

    /** Shows the description (HTML) of the image at index. */
    protected void updateDescription(int index) {
        String description = index < images.size() ? images.get(index).description : null;
        slidingContentDescription.setText(description != null ? Html.fromHtml(description) : "");
    }
}
