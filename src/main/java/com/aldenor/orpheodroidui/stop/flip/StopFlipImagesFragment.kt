/*
 * Shows a stop as two stacked images that flip into each other on a swipe, with an audio player
 * and a sliding description panel over them. onCreate restores the playback position and playing
 * flag. onViewCreated applies theme colours, sets up the audio component and the panel, then
 * starts the stop's asset download. Only when every asset has arrived does it read the image list
 * and call initFlipImages on the UI thread. previousPosition and isAudioPlaying carry audio state
 * between saving, pausing and onResume, and the audio component is attached in onStart, detached
 * in onStop and stopped in onDestroy.
 */
package com.aldenor.orpheodroidui.stop.flip

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.presenters.AssetPresenter
import com.aldenor.orpheodroidui.stop.StopGalleryFragment
import com.aldenor.orpheodroidui.stop.audio.StopAudioComponent
import com.squareup.picasso.Picasso
import com.sothree.slidinguppanel.ScrollableViewHelper
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.io.File

class StopFlipImagesFragment : StopGalleryFragment() {
    internal lateinit var imgBackground: ImageView
    private lateinit var imgFlip1: ImageView
    private lateinit var imgFlip2: ImageView
    private lateinit var layoutAnimation: RelativeLayout
    internal lateinit var progressBar: ProgressBar
    private var stopAudioComponent:StopAudioComponent? = null
    /**
     * -1 marks that no position has been saved yet; it is handed to resumeState as a Long in
     * onResume.
     */
    private var previousPosition = -1
    /**
     * The initial true is always replaced in onCreate, either by the saved flag or by the
     * auto-start resource.
     */
    private var isAudioPlaying:Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val autoStartAudio = resources.getBoolean(R.bool.player_audio_auto_start)
        // On first creation the bundle is null, so the position falls back to -1; a restored
        // bundle without the key also yields -1.
        previousPosition = savedInstanceState?.getInt(SAVED_STATE_PREVIOUS_POS, -1) ?: -1
        // Both the missing-bundle and missing-key cases fall back to
        // R.bool.player_audio_auto_start, so a fresh stop plays or stays silent according to that
        // resource.
        isAudioPlaying = savedInstanceState?.getBoolean(SAVED_STATE_PLAYING, autoStartAudio) ?: autoStartAudio
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.stop_flip_images, container, false)
        imgBackground = rootView.findViewById(R.id.stop_flip_images_background_imageview)
        progressBar = rootView.findViewById(R.id.stop_flip_progressbar)

        // These panel views are not declared here; they fill fields of StopGalleryFragment, which
        // this class reuses for the description panel.
        slidingUpPanelLayout = rootView.findViewById(R.id.stop_flip_images_sliding_panel)
        slidingContent = rootView.findViewById(R.id.stop_flip_images_sliding_content)
        slidingContentImage = rootView.findViewById(R.id.stop_flip_images_sliding_content_image)
        slidingContentScrollView = rootView.findViewById(R.id.stop_flip_images_sliding_content_scroll_view)
        slidingContentDescription = rootView.findViewById(R.id.stop_flip_images_sliding_content_textview)

        layoutAnimation = rootView.findViewById(R.id.stop_flip_images_animation_layout)
        imgFlip1 = rootView.findViewById(R.id.stop_flip_images_image_1)
        imgFlip2 = rootView.findViewById(R.id.stop_flip_images_image_2)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Background image
        val uriBackGroundImage =
            ThemeManager.getInstance().getAssetUri("theme_player_flip_images_bg_image")
        // Without a themed URI the background stays as the layout defines it; a downloaded
        // "background_image" asset can replace it later.
        uriBackGroundImage?.let {
            AssetPresenter.loadBitmapInto(dataPersistence!!, uriBackGroundImage, imgBackground)
        }

        // Needs dataPersistence to be set before the view is created, otherwise the !! throws. The
        // root view is passed as a ViewGroup so the component can place its player controls inside
        // it.
        stopAudioComponent = StopAudioComponent(dataPersistence!!).also {
            it.init(this, view as ViewGroup)
            it.mediaController?.forceKeepDisplaying()
        }

        slidingContentDescription.setTextSize(FontSize.body1)
        slidingContent.setBackgroundColor(
            ThemeManager.getInstance()
                .getColor("theme_gallery_image_description_bg_color", Color.TRANSPARENT)
        )

        slidingContentDescription.setTextColor(
            ThemeManager.getInstance()
                .getColor("theme_gallery_image_description_text_color", Color.WHITE)
        )

        // Overlay mode draws the panel over the images instead of shrinking the main content.
        slidingUpPanelLayout.isOverlayed = true
        // Registering the scroll view with a helper lets the panel tell a drag of the panel apart
        // from a scroll inside the description.
        slidingUpPanelLayout.setScrollableView(slidingContentScrollView)
        slidingUpPanelLayout.setScrollableViewHelper(ScrollableViewHelper())

        // ajout d'un listener pour gerer le changement d'icone si collapsed/expanded + scrollView Top
        slidingUpPanelLayout.addPanelSlideListener(object : SlidingUpPanelLayout.SimplePanelSlideListener() {
            override fun onPanelStateChanged(
                panel: View?,
                previousState: SlidingUpPanelLayout.PanelState?,
                newState: SlidingUpPanelLayout.PanelState?,
            ) {
                // Reads the layout's current state rather than the newState argument; states other
                // than expanded and collapsed leave the arrow unchanged.
                when (slidingUpPanelLayout.panelState) {
                    // Flips the arrow icon to point down while the panel is open.
                    SlidingUpPanelLayout.PanelState.EXPANDED -> slidingContentImage.rotation = 180F

                    SlidingUpPanelLayout.PanelState.COLLAPSED -> {
                        slidingContentImage.rotation = 0F
                        // Resets the description to its top so the next expansion starts from the
                        // beginning.
                        slidingContentScrollView.scrollTo(0, 0)
                    }

                    else -> {
                    }
                }
            }
        })
        // Fires one callback per downloaded asset and a final one after all of them.
        DownloadManager.getInstance().downloadStopAssets(
            view.context,
            mTour,
            mStop,
            dataPersistence,
            object : DownloadAssetHandler() {
                override fun onDownloadedAsset(downloadAsset: DownloadAsset?) {
                    // Only assets whose reference usage is "background_image" are used here, and
                    // only the first source of each; its local file is looked up through
                    // persistence and then loaded with Picasso.
                    downloadAsset?.assetRef?.apply {
                        if (this.usage == "background_image") {
                            // Load BackgroundImage
                            downloadAsset.asset?.apply {
                                this.sourceList?.firstOrNull()?.let { source ->
                                    source.uri?.let { uri ->
                                        dataPersistence!!.getSourceByUri(uri, object : PersistenceHandler() {
                                            override fun onSuccessLoadSource(source: SourceDB?) {
                                                source?.let { src ->
                                                    Picasso.get()
                                                        .load(File(src.filePath))
                                                        .into(imgBackground)
                                                }
                                            }
                                        })
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onDownloadedAllAssets() {
                    // images is inherited state; initFlipImages depends on it, so it must be
                    // filled before that call.
                    images = TourMLManager.getInstance().getImages(mTour, mStop)
                    // Download callbacks may arrive off the main thread, so the view changes are
                    // posted to the UI thread, unless the fragment is no longer attached when
                    // downloads finish.
                    activity?.runOnUiThread {
                        // Hides the spinner only once every stop asset is downloaded, so the flip
                        // views stay without images until then.
                        progressBar.visibility = View.GONE
                        initFlipImages()
                    }
                }
            },
        )
    }

    /**
     * Lets the activity rotate to any orientation the user's rotation setting allows.
     */
    override fun preferredScreenOrientation(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    }

    override fun onResume() {
        super.onResume()
        // Resumes audio from the position recorded by onCreate, onSaveInstanceState or
        // onPauseStop.
        stopAudioComponent?.resumeState(isAudioPlaying, previousPosition.toLong())
    }

    override fun onStart() {
        super.onStart()
        // Attaching in onStart and detaching before super.onStop ties the player connection to the
        // visible period.
        stopAudioComponent?.attach()
    }

    override fun onStop() {
        stopAudioComponent?.detach()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Save Player current position
        previousPosition = stopAudioComponent?.mediaPlayerController?.currentPosition?.toInt() ?: 0
        outState.putInt(SAVED_STATE_PREVIOUS_POS, previousPosition)
        // The playing flag goes straight to the bundle and defaults to true without a component.
        outState.putBoolean(SAVED_STATE_PLAYING, stopAudioComponent?.isPlaying ?: true)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopAudioComponent?.stop()
    }

    override fun onPauseStop() {
        super.onPauseStop()
        // Records the position before stopping so a later onResume can continue from it.
        previousPosition = stopAudioComponent?.currentPosition ?: 0
        stopAudioComponent?.stop()
    }

    override fun clear() {
        stopAudioComponent?.stop()
    }

    override fun pause() {
        stopAudioComponent?.pause()
    }

    override fun resume() {
        stopAudioComponent?.resume()
    }

    /**
     * Nothing to refresh; the images are set up once, after the download.
     */
    override fun refresh() {}

    /**
     * Bitmaps load only for exactly two images; with any other count the listeners are still
     * attached and description 0 is shown. Each image's listener flips from itself to the other
     * one, pivoting on the other's centre: a 600×400 image gives a pivot of (300, 200). After a
     * flip the description switches to the image now in front: 1 after swiping the first image, 0
     * after swiping the second.
     */
    internal fun initFlipImages() {
        if (images.size == 2) {
            AssetPresenter.loadBitmapInto(dataPersistence!!, images[0].uri, imgFlip1)
            AssetPresenter.loadBitmapInto(dataPersistence!!, images[1].uri, imgFlip2)
        }
        updateDescription(0)
        imgFlip1.setOnTouchListener(object : OnSwipeTouchListener(context) {
            override fun onSwipeRight() {
                val flipAnimation =
                    FlipAnimator(imgFlip1, imgFlip2, imgFlip2.width / 2, imgFlip2.height / 2)
                // Right swipes call `reverse()` before starting. Left swipes use the animator as
                // built.
                flipAnimation.reverse()
                layoutAnimation.startAnimation(flipAnimation)
                updateDescription(1)
            }

            override fun onSwipeLeft() {
                val flipAnimation =
                    FlipAnimator(imgFlip1, imgFlip2, imgFlip2.width / 2, imgFlip2.height / 2)
                layoutAnimation.startAnimation(flipAnimation)
                updateDescription(1)
            }
        })

        imgFlip2.setOnTouchListener(object : OnSwipeTouchListener(context) {
            override fun onSwipeRight() {
                val flipAnimation =
                    FlipAnimator(imgFlip2, imgFlip1, imgFlip1.width / 2, imgFlip1.height / 2)
                // As with the first image, a right swipe plays the flip in reverse.
                flipAnimation.reverse()
                layoutAnimation.startAnimation(flipAnimation)
                updateDescription(0)
            }

            override fun onSwipeLeft() {
                val flipAnimation =
                    FlipAnimator(imgFlip2, imgFlip1, imgFlip1.width / 2, imgFlip1.height / 2)
                layoutAnimation.startAnimation(flipAnimation)
                updateDescription(0)
            }
        })
    }


    companion object {
        /**
         * Bundle keys shared by onCreate and onSaveInstanceState; changing one breaks restoring
         * state saved under the old key.
         */
        private const val SAVED_STATE_PREVIOUS_POS = "SAVED_STATE_PREVIOUS_POS"
        private const val SAVED_STATE_PLAYING = "SAVED_STATE_PLAYING"

    }
}
