/*
 * Plays a stop's video inside a SurfaceView. The source is either a downloaded local file, with
 * optional SRT subtitle text written out beside it, or a YouTube link turned into a stream URL.
 * init reads the subtitle text, YouTube link and description from the stop's properties before
 * delegating to the base component. downloadAsset fills in the local file path, and resumeState
 * supplies the surface and saved position and then builds the player controller. When the
 * controller reports it is prepared, playback optionally starts, seeks to the saved position and
 * enables the on-screen controls.
 */
package com.aldenor.orpheodroidui.stop.video

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidui.BrateriaApplication
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.player.MediaController
import com.aldenor.orpheodroidui.stop.player.StopMediaComponent
import com.aldenor.orpheodroidui.stop.player.controller.ExoMediaPlayerController
import com.aldenor.orpheodroidui.stop.player.controller.IMediaPlayerController
import com.aldenor.orpheodroidui.stop.player.controller.MediaPlayerController
import com.aldenor.orpheodroidutils.IO
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.util.Locale
import java.util.MissingResourceException

/**
 * Registers itself as the player's subtitle and video-size listener so it can relay both to the
 * optional listeners its host assigns.
 */
open class StopVideoComponent(dataPersistence: IDataPersistence) : StopMediaComponent(dataPersistence), IMediaPlayerController.SubtitlesListener, IMediaPlayerController.VideoSizeChangedListener {

    /**
     * Written by resumeState and read only in onMediaPlayerPrepared, together with
     * previousPosition.
     */
    private var shouldPlayAtStart = true
    private var previousPosition: Long = 0
    private var surfaceView: SurfaceView? = null
    /**
     * Set only by the download callback. While it is null or blank, initMediaPlayerController uses
     * youtubeURL instead.
     */
    private var videoFilePath: String? = null
    private var srt: String? = null
    private var youtubeURL: String? = null

    var playerPreparedListener: IMediaPlayerController.OnPreparedListener? = null
    var subtitlesListener: IMediaPlayerController.SubtitlesListener? = null
    var videoSizeChangedListener: IMediaPlayerController.VideoSizeChangedListener? = null

    /**
     * Passed as a Locale to selectTrack when the video is prepared.
     */
    private var currentLang: String = ""

    override fun init(fragment: StopFragment, anchorView: ViewGroup) {
        // Prefers the application's language, then the tour's language, and otherwise an empty
        // string.
        currentLang = (fragment.activity?.application as BrateriaApplication?)?.language?.lang ?: fragment.mTour?.lang ?: ""

        srt = TourMLManager.getInstance().getProperty(fragment.mStop, "video_srt")
        youtubeURL = TourMLManager.getInstance().getProperty(fragment.mStop, "youtube_url")
        mDescription = TourMLManager.getInstance().getProperty(fragment.mStop, listOf("description", "poi_description", "video_description"))
        super.init(fragment, anchorView)
    }

    override fun initMediaController(anchorView: ViewGroup, stopFragment: StopFragment) {
        try {
            // The controller class is named by a string resource and built by reflection through
            // its Context constructor. Any reflective failure is only printed.
            val c = Class.forName(stopFragment.resources.getString(R.string.class_mediacontroller))
            val constructor = c.getConstructor(Context::class.java)
            mediaController = constructor.newInstance(stopFragment.context) as MediaController// fully customizable controller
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
            // Whatever happened above, a default MediaController is used whenever none was
            // created, so the calls below have a controller.
            if (mediaController == null) {
                mediaController = MediaController(stopFragment.context) // default controller
            }
        }

        mediaController?.setAnchorView(anchorView)
        mediaController?.setDescriptionListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onAudioDescriptionClicked()
            }
        })
        mediaController?.setMediaPlayer(this)

        // Copies the controller's current layout params and pins it to the bottom of its
        // RelativeLayout parent.
        val params = RelativeLayout.LayoutParams(mediaController?.layoutParams)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        mediaController?.layoutParams = params
    }

    override fun initMediaPlayerController() {
        // Nothing can be built without a surface, and resumeState is the method that supplies one.
        if (surfaceView == null) return
        // A boolean resource chooses the player implementation. If the fragment is missing,
        // ExoMediaPlayerController is used.
        val useNewMediaPlayer = stopFragment?.resources?.getBoolean(R.bool.player_use_new_media_player) ?: true
        // Releases the previous controller, so calling resumeState again does not leave an old
        // player running.
        mediaPlayerController?.release()
        mediaPlayerController = if (useNewMediaPlayer) {
            ExoMediaPlayerController(surfaceView!!)
        } else {
            MediaPlayerController(surfaceView!!)
        }
        mediaPlayerController?.setSubtitlesListener(this)
        mediaPlayerController?.setOnVideoSizeChanged(this)
        mediaPlayerController?.setOnCompletionListener(this)
        // A local file takes precedence over a YouTube link.
        if (!videoFilePath.isNullOrBlank()) {
            var srtFile: File? = null
            if (!srt.isNullOrBlank()) {
                // Writes the subtitle text to assets/<stop id>.srt under the app's external files
                // directory, overwriting any earlier file. For stop id 42 this gives
                // .../assets/42.srt.
                srtFile = File(stopFragment?.activity?.getExternalFilesDir(null)?.absolutePath + "/assets/" + (stopFragment?.mStop?.id
                        ?: "") + ".srt")
                IO.writeToFile(srtFile.absolutePath, srt)
            }
            mediaPlayerController?.setDataSource(File(videoFilePath!!), srtFile)
            prepareVideo()
        } else if (youtubeURL != null) {
            val videoId = youtubeURL!!.replace("https://youtu.be/", "").replace("https://www.youtube.com/watch?v=", "")

            YouTubeExtractor(videoId).startExtracting(object : YouTubeExtractor.YouTubeExtractorListener {

                override fun onSuccess(result: YouTubeExtractor.YouTubeExtractorResult) {
                    LOG.debug("YouTubeExtractor: SUCCESS")
                    try {
                        // Streams are played from their URL without subtitles.
                        mediaPlayerController?.setDataSource(result.videoUri.toString(), null)
                        prepareVideo()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any failure to set up the stream closes the hosting activity.
                        stopFragment?.finishActivity()
                    }
                }

                // As when the stream cannot be played, an extraction failure closes the hosting
                // activity.
                override fun onFailure(error: Error) {
                    LOG.debug("YouTubeExtractor: ERROR IN SURFACE CREATION ")
                    stopFragment?.finishActivity()
                }
            })
        }
    }

    override fun downloadAsset(onDownloaded: (() -> Unit)?) {
        // The asset is looked up under the "video_media" key. If there is none, onDownloaded is
        // never invoked.
        val asset = TourMLManager.getInstance().getAsset(stopFragment?.mTour, stopFragment?.mStop, "video_media")
        if (asset != null)
            DownloadManager.getInstance().downloadAsset(stopFragment?.context, asset, dataPersistence, object : DownloadAssetHandler() {
                override fun onDownloadedAsset(dap: DownloadAsset) {
                    // The first source's URI finds the persisted record, whose filePath becomes
                    // the video path before the caller's callback runs.
                    val sourceUrl = dap.asset.sourceList[0].uri
                    dataPersistence.getSourceByUri(sourceUrl, object : PersistenceHandler() {
                        override fun onSuccessLoadSource(source: SourceDB) {
                            videoFilePath = source.filePath
                            onDownloaded?.invoke()
                        }
                    })
                }
            })
    }

    /**
     * The external listener is told first. The seek happens even when playback does not
     * auto-start, so a paused resume still shows the saved position.
     */
    override fun onMediaPlayerPrepared() {
        playerPreparedListener?.onMediaPlayerPrepared()
        if (shouldPlayAtStart) {
            mediaPlayerController?.start()
        }
        mediaPlayerController?.seekTo(previousPosition)
        // Hides the loading indicator and enables the controls now that media is ready.
        mediaController?.progressBar?.visibility = View.GONE // hide loader
        mediaController?.isEnabled = true
        mediaController?.updateStates()
        checkSync()
    }

    /**
     * Entry point for the host. For example, resumeState(view, false, 15000) builds a controller
     * that stays paused and seeks to 15000 once prepared.
     */
    open fun resumeState(surfaceView: SurfaceView, shouldPlayAtStart: Boolean = true, previousPosition: Long = 0) {
        this.shouldPlayAtStart = shouldPlayAtStart
        this.previousPosition = previousPosition
        this.surfaceView = surfaceView
        initMediaPlayerController()
    }

    protected open fun prepareVideo() {
        // Prepares with this component as the listener, then picks the track matching currentLang.
        // A MissingResourceException there is printed so playback still proceeds.
        mediaPlayerController?.prepare(this)
        try {
            mediaPlayerController?.selectTrack(Locale(currentLang))
        } catch (e: MissingResourceException) {
            e.printStackTrace()
        }
    }

    protected open fun onAudioDescriptionClicked() {
        // Without a description there is nothing to show, so the click is ignored.
        if (!hasDescription()) {
            return
        }

        // Runs only when both the stop and a context exist. It pauses playback, logs an analytics
        // event with the tour locale and stop title, and then opens the description screen.
        stopFragment?.mStop?.let { poi ->
            stopFragment?.context?.let { context ->
                mediaPlayerController?.pause()
                // Google analytics
                val bundle = Bundle()
                // The tour's language is logged, not currentLang.
                val tourLang = stopFragment?.mTour?.lang ?: ""
                bundle.putString(context.resources.getString(R.string.analytics_parameter_tour_locale),
                        tourLang)
                bundle.putString(context.resources.getString(R.string.analytics_parameter_poi_title),
                        poi.getGATitle())
                FirebaseAnalytics.getInstance(context).logEvent(
                        context.resources.getString(R.string.analytics_event_select_audiodescription), bundle)
                // Start new activity
                val enableAccesibilityTranscription = ThemeManager.getInstance().isProperty("theme_player_enable_transcription_accessibility")
                // The intent is built by StopFactory for the "Poi HTML" screen of this stop.
                val intent = StopFactory.stopActivityIntent(context as Activity, poi, "Poi HTML")
                // The screen receives the theme's transcription accessibility flag, the
                // description HTML, the stop title and a false pause-audio flag.
                intent.putExtra("ARG_ENABLE_ACCESSIBILITY", enableAccesibilityTranscription)
                intent.putExtra("ARG_HTML", mDescription)
                intent.putExtra("ARG_TITLE", poi.title)
                intent.putExtra("EXTRA_STOP_PAUSE_AUDIO", false)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Relays subtitle text from the player to the host's listener, if one is set.
     */
    override fun onSubtitlesChanged(text: String?) {
        subtitlesListener?.onSubtitlesChanged(text)
    }

    /**
     * Relays the video's dimensions so the host can size its surface.
     */
    override fun onVideoSizeChanged(width: Int, height: Int) {
        videoSizeChangedListener?.onVideoSizeChanged(width, height)
    }

}
