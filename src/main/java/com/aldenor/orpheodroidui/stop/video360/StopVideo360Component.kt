/*
 * Plays a downloaded 360-degree video for a stop through a VrVideoView, with a media control bar
 * laid over it. downloadAsset finds the stop's "video_media" asset, downloads it and loads its
 * stored source. It then sets the input format and type in videoOptions, records the file path and
 * calls the caller's callback. resumeState supplies the view and the playback state and builds a
 * VrMediaPlayerController, whose prepare call is given this component. Building the controller
 * needs both the view and the path, so the download must finish before resumeState can start
 * playback.
 */
package com.aldenor.orpheodroidui.stop.video360

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.vr.sdk.widgets.video.VrVideoView
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.player.MediaController
import com.aldenor.orpheodroidui.stop.player.StopMediaComponent
import com.aldenor.orpheodroidui.stop.player.controller.VrMediaPlayerController
import java.lang.reflect.InvocationTargetException

open class StopVideo360Component(dataPersistence: IDataPersistence) :
        StopMediaComponent(dataPersistence) {

    private var videoFilePath: String? = null
    private var vrVideoView: VrVideoView? = null

    private var shouldPlayAtStart = true    // true by default - change it to resume
    /**
     * Position passed to seekTo once the player is prepared; 0 starts at the beginning.
     */
    private var previousPosition: Long = 0
    /**
     * Filled in when the stored source loads, then handed to setDataSource when the controller is
     * built.
     */
    val videoOptions = VrVideoView.Options()

    override fun initMediaController(anchorView: ViewGroup, stopFragment: StopFragment) {
        try {
            // The controller class is named in a string resource and built through its single
            // Context constructor; each listed reflection failure only prints a stack trace.
            val clazz = Class.forName(stopFragment.resources.getString(R.string.class_mediacontroller))
            val constructor = clazz.getConstructor(Context::class.java)
            mediaController = constructor.newInstance(stopFragment.context) as MediaController
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } finally {
            // The finally block runs on success as well, so the base MediaController is created
            // only when nothing was assigned.
            if (mediaController == null) {
                mediaController = MediaController(stopFragment.context)
            }
        }

        mediaController?.setMediaPlayer(this)
        mediaController?.setAnchorView(anchorView)
        mediaController?.setDescriptionListener(View.OnClickListener { onAudioDescriptionClicked() })


        // Copies the bar's current layout params as RelativeLayout params so it can be pinned to
        // the bottom of its parent.
        val lp = RelativeLayout.LayoutParams(mediaController?.layoutParams)
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // And apply the new layout parameters back onto the view.
        mediaController?.setLayoutParams(lp)


    }

    override fun initMediaPlayerController() {
        // Any earlier controller is released before the checks below, so it is released even when
        // no new one is built.
        mediaPlayerController?.release()

        if (vrVideoView == null) return
        if (videoFilePath.isNullOrBlank()) return
        mediaPlayerController = VrMediaPlayerController(this.vrVideoView!!)

        val controller = mediaPlayerController as VrMediaPlayerController
        controller.setDataSource(Uri.parse(videoFilePath), videoOptions)

        controller.setOnClickListener(object : VrMediaPlayerController.OnClickListener {
            override fun onClick() {
                switchControlsVisibility()
            }
        })
        controller.setOnCompletionListener(this)
        // This component is passed as the listener for prepare; playback setup continues in
        // onMediaPlayerPrepared.
        controller.prepare(this)

    }

    override fun downloadAsset(onDownloaded: (() -> Unit)?) {
        val asset: Asset? = TourMLManager
                .getInstance()
                .getAsset(this.stopFragment?.mTour, this.stopFragment?.mStop, "video_media")

        // With no such asset nothing is downloaded and onDownloaded is never called.
        if (asset != null) {
            DownloadManager.getInstance().downloadAsset(this.stopFragment?.context, asset,
                    this.dataPersistence, object : DownloadAssetHandler() {

                override fun onDownloadedAsset(dap: DownloadAsset) {

                    val asset = dap.asset
                    // Only the first source's URI is looked up in persistence.
                    val uri = asset.sourceList[0].uri

                    this@StopVideo360Component.dataPersistence.getSourceByUri(uri, object : PersistenceHandler() {

                        override fun onFailure(error: Throwable?) {

                            // A failed lookup is only logged: videoFilePath keeps its old value
                            // and onDownloaded is not called.
                            Log.e(javaClass.simpleName, "Error message: " + error?.message)
                            Log.e(javaClass.simpleName, "Error cause : " + error?.cause)

                        }

                        override fun onSuccessLoadSource(source: SourceDB) {
                            // default input format and mono input type for 360 video
                            this@StopVideo360Component.videoOptions.inputFormat = VrVideoView.Options.FORMAT_DEFAULT
                            this@StopVideo360Component.videoOptions.inputType = VrVideoView.Options.TYPE_MONO
                            // stereo over/under input type for a "top" format
                            val videoFormat = TourMLManager.getInstance().getProperty(this@StopVideo360Component.stopFragment?.mStop, "video_360_format")
                            // The match ignores case, so a value such as "Top-Bottom" selects
                            // over/under stereo, while null or "mono" keeps TYPE_MONO.
                            if (videoFormat?.contains("top", true) == true) {
                                this@StopVideo360Component.videoOptions.inputType = VrVideoView.Options.TYPE_STEREO_OVER_UNDER
                            }

                            // The path is stored before the callback runs, so a resumeState call
                            // made from that callback can build the controller.
                            videoFilePath = source.filePath
                            onDownloaded?.invoke()
                        }
                    })
                }
            })
        }
    }

    override fun onMediaPlayerPrepared() {
        // With shouldPlayAtStart false, the video is prepared but stays paused, at the saved
        // position (0 means the beginning).
        if (shouldPlayAtStart) mediaPlayerController?.start()
        mediaPlayerController?.seekTo(previousPosition)
        // The progress bar is hidden and the controls are enabled only here, after preparation.
        mediaController?.progressBar?.visibility = View.GONE
        mediaController?.isEnabled = true
        mediaController?.updateStates()
        checkSync()
    }

    /**
     * @param shouldPlayAtStart true if the video should start playing once prepared
     */
    open fun resumeState(vrVideoView: VrVideoView, shouldPlayAtStart: Boolean = true, previousPosition: Long = 0) {
        // Stores the state read by initMediaPlayerController and onMediaPlayerPrepared. If this
        // runs before the download sets videoFilePath, no controller is built until it is called
        // again.
        this.vrVideoView = vrVideoView
        this.shouldPlayAtStart = shouldPlayAtStart // true by default
        this.previousPosition = previousPosition
        initMediaPlayerController()
    }

    protected open fun onAudioDescriptionClicked() {

        // Sanity check
        if (!hasDescription()) {
            return
        }

        val poi = this.stopFragment?.mStop
        val context = this.stopFragment?.context

        // Both the stop and the fragment's context are needed; otherwise the click does nothing.
        if (poi != null && context != null) {

            // Stop media before going to HTML view
            mediaPlayerController?.pause()

            val bundle = Bundle()
            // An empty locale is logged when there is no tour or no language.
            val tourLocale = stopFragment?.mTour?.lang ?: ""
            bundle.putString(context.resources.getString(R.string.analytics_parameter_tour_locale), tourLocale)
            bundle.putString(context.resources.getString(R.string.analytics_parameter_poi_title), poi.gaTitle)
            FirebaseAnalytics.getInstance(context)
                    .logEvent(context.resources.getString(R.string.analytics_event_select_audiodescription), bundle)

            val htmlIntent = StopFactory.stopActivityIntent(context as Activity, poi, "Poi HTML")

            // Accessibility of the transcription depends on the property "theme_player_enable_transcription_accessibility"
            val accessibilityFromProperty = ThemeManager.getInstance().isProperty("theme_player_enable_transcription_accessibility")
            // The HTML screen receives the theme accessibility flag, the description HTML and the
            // stop title as extras.
            htmlIntent.putExtra("ARG_ENABLE_ACCESSIBILITY", accessibilityFromProperty)
            htmlIntent.putExtra("ARG_HTML", mDescription)
            htmlIntent.putExtra("ARG_TITLE", poi.title)
            context.startActivity(htmlIntent)
        }
    }


}
