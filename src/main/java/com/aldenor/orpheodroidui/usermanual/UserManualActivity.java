/*
 * Builds the user manual screen: a swipeable slideshow of images, with a translated legend under
 * each slide and a page indicator. Image URIs and two background colours are read from the stored
 * application's configs. Each URI is then resolved to a stored source file and decoded into a
 * bitmap, and the bitmaps feed an ImagePagerAdapter. A page-change listener swaps the legend for
 * each slide, and it is also called by hand for the first page. The image list is filled only
 * inside the application-load callback and is read after that request call returns.
 */
package com.aldenor.orpheodroidui.usermanual;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Config;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;
import com.aldenor.orpheodroidutils.ImageFactory;
import com.aldenor.orpheodroidutils.slideshow.Image;
import com.aldenor.orpheodroidutils.slideshow.ImagePagerAdapter;
import com.aldenor.orpheodroidutils.slideshow.ImageViewPager;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * An activity to display user manual
 */

public class UserManualActivity extends NavigationViewActivity {

    /**
     * Loads the stored application and its source files; it is created in initActivity and used
     * for both lookups.
     */
    DataFilesPersistence dataPersistence;

    /**
     * URIs of the slide images in config order. Only the application-load callback assigns this,
     * so it is null until that callback runs.
     */
    private List<Image> mImages;

    private RelativeLayout rootLayout;
    private BrateriaTextView mTextView;
    /**
     * Kept so the first slide's legend can be loaded by calling the listener directly once setup
     * is done.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener;

    @Override
    protected void initActivity(Application application, Bundle savedInstanceState) {
        setContentView(R.layout.user_manual);

        actionBar.displayHome(false);
        actionBar.displayBack(true);
        actionBar.setTitle(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "user_manual_title"));

        rootLayout = findViewById(R.id.user_manual_root_layout);

        final ImageViewPager viewPager = findViewById(R.id.user_manual_viewpager);
        CircleIndicator indicator = findViewById(R.id.user_manual_indicator);

        mTextView = findViewById(R.id.user_manual_textview);
        mTextView.setTextSize(FontSize.body1);

        viewPager.addOnPageChangeListener((onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // The legend key is built from the page index, so page 2 reads
                    // user_manual_slide_2.
                    String text = "" + TranslationManager.getInstance().getTranslationForDefaultLocale(UserManualActivity.this, "user_manual_slide_" + position);
                    // An empty translation removes the text view from the layout with GONE; any
                    // other value is shown as HTML.
                    if (!text.equals("")) {
                        if (mTextView.getVisibility() != View.VISIBLE) {
                            mTextView.setVisibility(View.VISIBLE);
                        }
                        mTextView.setText(Html.fromHtml(text));
                    } else {
                        mTextView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // A failed lookup or HTML parse only logs the stack trace, and the previous
                    // legend stays on screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        }));

        dataPersistence = new DataFilesPersistence(this);

        dataPersistence.getApplicationById(dataPersistence.getApplicationId(), new PersistenceHandler() {
            @Override
            public void onSuccessLoadApplication(Application application) {
                // Created before the null checks, so an application without metadata or configs
                // leaves an empty list and a pager with no pages.
                mImages = new ArrayList<Image>();

                if (application == null || application.getApplicationMetadata() == null || application.getApplicationMetadata().getConfigList() == null) {
                    return;
                }
                for (Config config : application.getApplicationMetadata().getConfigList()) {
                    if (config.getAssetRefList() != null) {
                        for (AssetRef assetRef : config.getAssetRefList()) {
                            // Each image reference is matched against every asset by id, and only
                            // the first source URI of a matching asset is used. A reference with
                            // no matching asset adds nothing.
                            if (assetRef.getUsage().equals("image")) {
                                for (Asset asset : application.getAssetList()) {
                                    if (assetRef.getId().equals(asset.getId())) {
                                        if (asset.getSourceList() != null && !asset.getSourceList().isEmpty() && asset.getSourceList().get(0) != null) {
                                            System.out.println("image tuto : " + asset.getSourceList().get(0).getUri());
                                            Image image = new Image();
                                            image.uri = asset.getSourceList().get(0).getUri();
                                            mImages.add(image);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (config.getPropertySet() != null && config.getPropertySet().getList() != null) {
                        for (Property property : config.getPropertySet().getList()) {
                            if (property.getName().equalsIgnoreCase("tuto_bg_color")) {
                                // Colours are parsed as decimal ARGB integers; for example,
                                // -16777216 is opaque black. A non-numeric value makes parseInt
                                // throw. When several configs set the same property, the last one
                                // applied wins.
                                rootLayout.setBackgroundColor(Integer.parseInt(property.getProperty()));
                            }
                            if (property.getName().equalsIgnoreCase("tuto_legend_bg_color")) {
                                mTextView.setBackgroundColor(Integer.parseInt(property.getProperty()));
                            }
                        }
                    }
                }

            }
        });

        // Bitmaps are collected in lookup order. A source that is missing or fails to decode is
        // skipped, so this list can be shorter than mImages.
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (Image image : mImages) {
            Log.d(getClass().getSimpleName(), "image.uri " + image.uri);
            dataPersistence.getSourceByUri(image.uri, new PersistenceHandler() {
                @Override
                public void onSuccessLoadSource(SourceDB sourceDB) {
                    if (sourceDB != null) {
                        Bitmap bitmap = ImageFactory.createBitmapFromFilePath(UserManualActivity.this, sourceDB.getFilePath());
                        if (bitmap != null) {
                            bitmaps.add(bitmap);
                        }
                    }
                }
            });
        }
        // The adapter keeps this same list object, so its page count is whatever the callbacks
        // have added to it.
        viewPager.setAdapter(new ImagePagerAdapter(bitmaps));

        Log.d(getClass().getSimpleName(), "images.size() " + mImages.size());

        // Zero or one image hides the indicator, and INVISIBLE keeps its space in the layout. The
        // count comes from mImages, not from the decoded bitmaps.
        if (mImages.size() <= 1) {
            indicator.setVisibility(View.INVISIBLE);
        }

        indicator.setViewPager(viewPager);

        // ViewPager does not report the page it first shows as selected. So the listener is called
        // for page 0 once the pager's queued work runs, which fills in the first legend.
        viewPager.post(() -> onPageChangeListener.onPageSelected(0));
    }

}
