/*
 * Shows a before/after image comparison for a tour stop, with an audio player beside it. A slider
 * resizes the container that holds the "before" image, which sits over the "after" image.
 * onViewCreated reads the stop's properties from TourMLManager for slider orientation, starting
 * progress and image scaling, loads both images through AssetPresenter, and shows the divider that
 * matches the orientation. Slider changes set a constraint percentage on the "before" container.
 * The audio position and play state are saved in the instance bundle and in onPauseStop, then
 * handed back to StopAudioComponent in onResume.
 */
package com.aldenor.orpheodroidui.stop.juxtapose

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.presenters.AssetPresenter
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.audio.StopAudioComponent

class StopJuxtaposeFragment : StopFragment() {

    // Layout
    private lateinit var viewSlider: JuxtaposeSliderView
    private lateinit var mainContainer: ViewGroup
    private lateinit var containerBefore: ViewGroup
    private lateinit var imgBefore: ImageView
    private lateinit var imgAfter: ImageView

    /**
     * Set in onViewCreated before the progress listener and initial progress are installed, so any
     * callback from setProgress already sees the stop's orientation; onSliderValueChanged uses it
     * to pick width or height.
     */
    private var sliderOrientation: JuxtaposeSliderView.Orientation = JuxtaposeSliderView.Orientation.Horizontal

    // State
    private var previousPosition: Int = -1
    /**
     * Overwritten in onCreate by the saved state, or else by the player_audio_auto_start resource.
     */
    private var isAudioPlaying: Boolean = true
    private var stopAudioComponent: StopAudioComponent? = null

    // Property
    companion object {
        private const val SLIDER_MAX = 100
        private const val SLIDER_DEFAULT_PROGRESS = 50

        private const val PROP_ORIENTATION = "juxtapose_orientation"
        private const val PROP_INITIAL_PROGRESS = "juxtapose_initial_progress"
        private const val PROP_IMAGE_SCALING_TYPE = "juxtapose_image_scaling_type"
        private const val PROP_IMAGE_BEFORE = "juxtapose_image_before"
        private const val PROP_IMAGE_AFTER = "juxtapose_image_after"

        private const val SAVED_STATE_PREVIOUS_POS = "SAVED_STATE_PREVIOUS_POS"
        private const val SAVED_STATE_PLAYING = "SAVED_STATE_PLAYING"
    }


    // Life cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val defaultAudioPlaying = resources.getBoolean(R.bool.player_audio_auto_start)
        // -1 means nothing was saved; that value still reaches resumeState as -1L in onResume.
        previousPosition = savedInstanceState?.getInt(SAVED_STATE_PREVIOUS_POS, -1) ?: -1
        isAudioPlaying = savedInstanceState?.getBoolean(SAVED_STATE_PLAYING, defaultAudioPlaying) ?: defaultAudioPlaying
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.stop_juxtapose, container, false)
        containerBefore = view.findViewById(R.id.stop_juxtapose_layout_before)
        imgBefore = view.findViewById(R.id.stop_juxtapose_img_before)
        imgAfter = view.findViewById(R.id.stop_juxtapose_img_after)
        mainContainer = view.findViewById(R.id.stop_juxtapose_container)
        viewSlider = view.findViewById(R.id.stop_juxtapose_slider)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if dataPersistence is null. A new audio component is built each time the view is
        // created.
        stopAudioComponent = StopAudioComponent(dataPersistence!!)
        stopAudioComponent?.init(this, requireView().findViewById<RelativeLayout>(R.id.stop_juxtapose_container_player))


        sliderOrientation =
            if (TourMLManager.getInstance().getProperty(mStop, PROP_ORIENTATION).equals("vertical", true)) {
                JuxtaposeSliderView.Orientation.Vertical
            } else {
                JuxtaposeSliderView.Orientation.Horizontal
            }


        viewSlider.setOnProgressChangeListener(this::onSliderValueChanged)
        viewSlider.setMax(SLIDER_MAX)
        // Uses the stop's integer property when present, otherwise 50, which is half of
        // SLIDER_MAX.
        viewSlider.setProgress(
            TourMLManager.getInstance().getIntProperty(mStop, PROP_INITIAL_PROGRESS) ?: SLIDER_DEFAULT_PROGRESS
        )

        AssetPresenter.loadBitmapInto(
            view.context,
            dataPersistence!!,
            TourMLManager.getInstance().getAsset(mTour, mStop, PROP_IMAGE_AFTER),
            imgAfter
        )

        AssetPresenter.loadBitmapInto(
            view.context,
            dataPersistence!!,
            TourMLManager.getInstance().getAsset(mTour, mStop, PROP_IMAGE_BEFORE),
            imgBefore
        )
        // Only "fit", in any case, turns cropping off; a missing value or any other text crops.
        val isCropping = !"fit".equals(
            TourMLManager.getInstance().getProperty(mStop, PROP_IMAGE_SCALING_TYPE),
            true
        )

        imgBefore.scaleType = if (isCropping) {
            ImageView.ScaleType.CENTER_CROP
        } else {
            ImageView.ScaleType.FIT_CENTER
        }

        // Both images share one scale type so their pixels line up where they overlap.
        imgAfter.scaleType = imgBefore.scaleType

        initViewOrientation(view)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            // Reads the live position at save time, or 0 without a component. If this block
            // throws, the keys may be missing and onCreate falls back to -1 and the resource
            // default.
            previousPosition = stopAudioComponent?.mediaPlayerController?.currentPosition?.toInt() ?: 0
            outState.putInt(SAVED_STATE_PREVIOUS_POS, previousPosition)
            // Counts as playing when there is no component.
            outState.putBoolean(SAVED_STATE_PLAYING, stopAudioComponent?.isPlaying() ?: true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

        stopAudioComponent?.resumeState(isAudioPlaying, previousPosition.toLong())

        // The listener removes itself on its first layout, so it runs once per resume, after
        // mainContainer has a measured size instead of 0.
        mainContainer.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    mainContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    onScreenSizeChanged(mainContainer.width, mainContainer.height)
                }
            }
        )
    }

    override fun onStart() {
        super.onStart()
        // Paired with detach in onStop, which runs before super.onStop.
        stopAudioComponent?.attach()
    }

    override fun onStop() {
        stopAudioComponent?.detach()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopAudioComponent?.stop()
    }

    override fun onPauseStop() {
        super.onPauseStop()

        // Save data for reloading later on
        previousPosition = stopAudioComponent?.getCurrentPosition() ?: 0

        // Stop stuff
        stopAudioComponent?.stop()
    }

    /**
     * Only stops the audio; the images and slider stay as they are.
     */
    override fun clear() {
        stopAudioComponent?.stop()
    }

    override fun refresh() {

    }

    override fun pause() {
        stopAudioComponent?.pause()
    }

    override fun resume() {
        stopAudioComponent?.resume()
    }

    // Slider
    private fun onSliderValueChanged(value: Int) {

        // The progress is a fraction of SLIDER_MAX: 50 gives 0.5, so the "before" container takes
        // half the width (horizontal) or height (vertical).
        val layoutParam = containerBefore.layoutParams as? ConstraintLayout.LayoutParams
        // For example, a progress of 25 sets a percentage of 0.25, so the "before" container
        // covers a quarter of the width, or a quarter of the height when vertical.
        if (sliderOrientation == JuxtaposeSliderView.Orientation.Horizontal) {
            layoutParam?.matchConstraintPercentWidth = value / SLIDER_MAX.toFloat()
        } else {
            layoutParam?.matchConstraintPercentHeight = value / SLIDER_MAX.toFloat()
        }
        // Assigning the params back is what requests a new layout; changing the percentage alone
        // would not redraw.
        containerBefore.layoutParams = layoutParam
    }

    private fun onScreenSizeChanged(width: Int, height: Int) {
        // The "before" image keeps the full container size, so it does not scale down as its
        // container narrows; it stays aligned with the "after" image.
        imgBefore.layoutParams.width = width
        imgBefore.layoutParams.height = height
        imgBefore.requestLayout()
    }

    private fun initViewOrientation(view: View) {

        // The divider runs across the sliding direction: a vertical slider shows the horizontal
        // divider, and a horizontal slider shows the vertical one.
        val divider = if (sliderOrientation == JuxtaposeSliderView.Orientation.Vertical) {
            view.findViewById<ViewGroup>(R.id.stop_juxtapose_horizontal_divider)
        } else {
            view.findViewById<ViewGroup>(R.id.stop_juxtapose_vertical_divider)
        }
        divider.visibility = View.VISIBLE
        viewSlider.setOrientation(sliderOrientation)   // after visibility
    }

    override fun preferredScreenOrientation(): Int {
        // The stop may rotate to any orientation the sensor reports, unless the user has locked
        // rotation.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    }
}
