/*
 * Adds audio playback to a stop screen. It reads synchronisation settings and a description from
 * the tour data, and it builds an on-screen media controller only when the stop has an audio
 * asset. downloadAsset resolves the asset's first source to a local file path. resumeState stores
 * the start flag and the resume position, then builds the player. The player is either prepared
 * directly or handed to a synchronisation task when both synchro settings exist.
 * onMediaPlayerPrepared then reveals the controls, optionally starts playback and seeks to the
 * saved position, and stop cancels any pending synchronisation task.
 */
package com.aldenor.orpheodroidui.stop.audio

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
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
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.BrateriaApplication
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.player.MediaController
import com.aldenor.orpheodroidui.stop.player.StopMediaComponent
import com.aldenor.orpheodroidui.stop.player.controller.MediaPlayerController
import com.aldenor.orpheodroidui.stop.player.synchro.RequestSynchroTaskThenPlay
import com.aldenor.orpheodroidutils.StringFormat
import java.io.File
import java.lang.reflect.InvocationTargetException

/**
 * audioFilePath is written only by the downloadAsset callback, and shouldPlayAtStart and
 * previousPosition only by resumeState; all three are read later, when the player is built or
 * prepared.
 */
open class StopAudioComponent : StopMediaComponent {
    private var requestSynchroTask: RequestSynchroTaskThenPlay? = null
    /**
     * Passed to seekTo through toInt once the player is prepared, so the stored value must fit in
     * an Int.
     */
    private var previousPosition: Long = 0
    private var audioFilePath: String? = null
    private var shouldPlayAtStart = true
    /**
     * The synchronised path is used only when this and synchroURLStartVideo are both non-null; if
     * only one is set, the stop falls back to plain local playback.
     */
    private var synchroNTPServer: String? = null
    private var synchroURLStartVideo: String? = null

    constructor(dataPersistence: IDataPersistence) : super(dataPersistence)

    override fun init(fragment: StopFragment, anchorView: ViewGroup) {
        val stop = fragment.mStop

        // Get the synchro settings
        synchroNTPServer =
            TourMLManager.getInstance().getProperty(stop, "audio_synchro_ntp_server")
        // Like the NTP server, this value is read once per init call from the stop's properties.
        synchroURLStartVideo =
            TourMLManager.getInstance().getProperty(stop, "audio_synchro_url_start_video")

        // Get the description
        mDescription = TourMLManager.getInstance().getProperty(
            stop,
            listOf(
                "description",
                "poi_description",
                "audio_description"
            )
        )

        // Format the description in order to use the app design
        mDescription = formatAudioDescription(fragment.context, mDescription)

        // The base initialisation is called last, so the synchro settings and the formatted
        // description are already assigned when it runs.
        super.init(fragment, anchorView)
    }

    /**
     * Init mediaController widget from ressources
     * Check if there is media from the asset list.
     * If yes, link the widget with this component.
     * If no, return.
     */
    override fun initMediaController(anchorView: ViewGroup, stopFragment: StopFragment) {
        // Check if there is an audio media in the assets

        val hasAudioMedia = stopFragment.mStop?.getAssetRefList()?.any { ref ->
            ref.getUsage().contains("audio_media")
        }

        // hasAudioMedia is null when the stop or its asset list is null, and `!= true` treats that
        // like false. mediaController then stays null, and every later `mediaController?.` call
        // does nothing.
        if (hasAudioMedia != true) {
            // If not, do not display anything
            return
        }

        try {
            // The controller class name comes from a string resource, so a build can supply its
            // own MediaController type; it needs a public constructor taking a single Context.
            val c = Class.forName(stopFragment.resources.getString(R.string.class_mediacontroller))
            val constructor = c.getConstructor(Context::class.java)
            mediaController = constructor.newInstance(stopFragment.context) as MediaController
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: java.lang.InstantiationException) {
            e.printStackTrace()
        } finally {
            // Any reflection failure above leaves mediaController null, and this fallback then
            // creates the base MediaController.
            if (mediaController == null) {
                mediaController = MediaController(stopFragment.context)
            }
        }

        // The controller drives this component as its player, so its play and seek actions arrive
        // at this class's overrides.
        mediaController?.setMediaPlayer(this)

        mediaController?.setDescriptionListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onAudioDescriptionClicked()
            }
        })
        mediaController?.setAnchorView(anchorView)
        // Copies the controller's current layout params before adding the bottom-alignment rule,
        // so the existing sizes are kept.
        val params = RelativeLayout.LayoutParams(mediaController?.layoutParams)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        mediaController?.layoutParams = params



        // Hide the play button until the player has been prepared
        mediaController?.playButton?.visibility = View.INVISIBLE

        // With the keep-visible theme property, the controller is forced to stay on screen;
        // otherwise it is shown the normal way.
        if (ThemeManager.getInstance()
                .isProperty(ThemeControllerKeepVisible)
        ) {
            mediaController?.forceKeepDisplaying()
        } else {
            showMediaController()
        }
    }

    override fun initMediaPlayerController() {
        // Once a player object exists, later resumeState calls only update the start flag and the
        // position, which are read when preparation completes.
        if (mediaPlayerController != null) {
            // The player is already prepared
            return
        }

        // A null or blank path means the download callback has not set it, or the loaded source
        // had no file path.
        val isAudioFileMissing = audioFilePath.isNullOrBlank()

        // The controls stay disabled and hidden until preparation completes. If the file is
        // missing, the task receives a null player.
        if (synchroNTPServer != null && synchroURLStartVideo != null) {
            // Disable the controls until the synchronised player has been prepared
            mediaController?.isEnabled = false
            mediaController?.hide()

            mediaController?.updateStates()
            if (!isAudioFileMissing) {
                mediaPlayerController = MediaPlayerController(null)
                mediaPlayerController?.setDataSource(File(audioFilePath!!), null)
                mediaPlayerController?.setOnCompletionListener(this)
            }
            // The task gets the activity, persistence, tour, both synchro settings and the
            // possibly null player.
            val task = RequestSynchroTaskThenPlay(
                stopFragment?.activity,
                dataPersistence,
                stopFragment?.mTour,
                synchroNTPServer,
                synchroURLStartVideo,
                mediaPlayerController
            )
            // Kept so that stop can halt and cancel the task.
            requestSynchroTask = task
            task.setOnPreparedListener(this)
            // SERIAL_EXECUTOR runs this task only after earlier tasks queued on the same executor
            // have finished.
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
        } else {
            // The player is assigned before the missing-file check, so the guard at the top of
            // this method returns on every later call, even when no source was set.
            mediaPlayerController = MediaPlayerController(null)
            if (isAudioFileMissing) {
                // The player can't provide an audio player, hide the loading progress bar
                mediaController?.progressBar?.visibility = View.GONE
                return
            }

            mediaPlayerController?.setDataSource(File(audioFilePath!!), null)
            mediaPlayerController?.setOnCompletionListener(this)
            // This component is passed as the preparation callback.
            mediaPlayerController?.prepare(this)
        }
    }

    override fun seekTo(pos: Int) {
        super.seekTo(pos)
    }

    /**
     * Rewinds to the start after completion, so the next play begins from zero.
     */
    override fun onMediaCompletion() {
        super.onMediaCompletion()
        // When the player has been completed, set the position to 0
        seekTo(0)
    }

    /**
     * Undoes the setup steps: it hides the progress bar, shows the play button hidden in
     * initMediaController, and re-enables the controls disabled in the synchro branch.
     */
    override fun onMediaPlayerPrepared() {
        mediaController?.progressBar?.visibility = View.GONE
        mediaController?.playButton?.visibility = View.VISIBLE

        mediaController?.isEnabled = true
        // Playback starts before the seek. With the default previousPosition of 0, it begins from
        // the start.
        if (shouldPlayAtStart) {
            start()
        }

        seekTo(previousPosition.toInt())
        showMediaController()
        mediaController?.updateStates()

        checkSync()
    }

    override fun stop() {
        super.stop()
        // Processing is stopped first, then the task is cancelled with interruption allowed.
        requestSynchroTask?.stopProcessing()
        requestSynchroTask?.cancel(true)
    }

    override fun downloadAsset(onDownloaded: (() -> Unit)?) {
        // Without a context it returns at once, and onDownloaded is never invoked.
        val context = stopFragment?.context ?: return
        val asset =
            TourMLManager.getInstance().getAsset(
                stopFragment?.mTour,
                stopFragment?.mStop,
                "audio_media"
            )

        val dl: DownloadManager = DownloadManager.getInstance()
        dl.downloadAsset(context, asset, dataPersistence, object : DownloadAssetHandler() {
            override fun onDownloadedAsset(dap: DownloadAsset) {
                // Only the first source's URI is used. If there are no sources or the URI is null,
                // onDownloaded is not invoked.
                dap.asset.getSourceList()?.firstOrNull()?.getUri()?.let {
                    dataPersistence.getSourceByUri(it, object : PersistenceHandler() {
                        override fun onSuccessLoadSource(source: SourceDB?) {
                            // A null source leaves audioFilePath null, which
                            // initMediaPlayerController treats as a missing file.
                            audioFilePath = source?.filePath
                            onDownloaded?.invoke()
                        }

                        // The callback runs on failure too, so the caller can continue;
                        // audioFilePath keeps its previous value.
                        override fun onFailure(error: Throwable) {
                            onDownloaded?.invoke()
                        }
                    })
                }
            }
        })
    }

    /**
     * Calling it with no arguments means: play at once, from position 0.
     */
    fun resumeState(shouldPlayAtStart: Boolean = true, previousPosition: Long = 0) {
        this.shouldPlayAtStart = shouldPlayAtStart
        this.previousPosition = previousPosition

        initMediaPlayerController()
    }

    /**
     * Format the audio description so it is formatted according to the app theme
     * When in debug mode the name of the body font size is returned instead
     * @param description
     * @return the formatted description, or null if the description is blank
     */
    protected fun formatAudioDescription(context: Context?, description: String?): String? {
        // The debug check comes first, so in debug mode even a blank description yields the font
        // size name instead of null.
        return if (BrateriaApplication.isDebugModeEnabled) {
            // In debug mode: show the font size name instead of the description
            FontSize.body1.toString()
        } else {
            if (!description.isNullOrBlank()) {
                // The HTML is embedded with the body1 font size and the webview padding. A null
                // context gives padding 0.
                StringFormat.embbedHTMLString(
                    description,
                    FontSize.body1.size.toInt(),
                    context?.resources?.getDimensionPixelSize(R.dimen.webviewPadding) ?: 0,
                    context
                )
            } else {
                null
            }
        }
    }

    protected fun onAudioDescriptionClicked() {
        if (!hasDescription()) {
            return
        }
        // Either of these returns leaves the click with no effect and no analytics event.
        val stop = stopFragment?.mStop ?: return
        val context = stopFragment?.context ?: return

        // Send an event to analytics
        run {
            val bundle = Bundle()
            // The locale is logged as an empty string when there is no tour or language.
            val lang = stopFragment?.mTour?.lang ?: ""

            bundle.putString(
                context.resources.getString(R.string.analytics_parameter_tour_locale),
                lang
            )
            bundle.putString(
                context.resources.getString(R.string.analytics_parameter_poi_title),
                stop.getGATitle()
            )
            FirebaseAnalytics.getInstance(context).logEvent(
                context.resources.getString(R.string.analytics_event_select_audiodescription),
                bundle
            )
        }

        // Display the description in a new activity
        val enableTranscriptionAccessibility =
            ThemeManager.getInstance().isProperty("theme_player_enable_transcription_accessibility")

        // This cast requires the fragment's context to be an Activity.
        val openDescriptionIntent = StopFactory.stopActivityIntent(context as Activity, stop, "Poi HTML")
        openDescriptionIntent.putExtra("ARG_ENABLE_ACCESSIBILITY", enableTranscriptionAccessibility)
        openDescriptionIntent.putExtra("ARG_HTML", mDescription)
        openDescriptionIntent.putExtra("ARG_TITLE", stop.title)
        // Tells the opened screen not to pause the audio, so playback can continue while the
        // transcription is read.
        openDescriptionIntent.putExtra("EXTRA_STOP_PAUSE_AUDIO", false)
        context.startActivity(openDescriptionIntent)
    }

    companion object {
        /**
         * The theme property read in initMediaController to keep the controller permanently
         * displayed.
         */
        private const val ThemeControllerKeepVisible = "theme_player_mediacontroller_keep_visible"
    }
}
