/*
 * Tests the app's media stops under Robolectric: stop audio, flat video with subtitles, audio
 * synchronised to a served clock, a YouTube id resolved to a stream, 360° video, the ExoPlayer
 * controller and the SubRip parser. setUp writes the sample tour and settings and collects each
 * ShadowMediaPlayer as it is created. Tests then find the current player through playing() and
 * compare it by identity with earlier ones to tell a player recreated after rotation from the
 * first. Time moves on by idling the main looper. Some tests start local servers that a rewritten
 * tour points at, and close them at the end.
 */
package com.aldenor.orpheodroidui.stop.player

import android.os.Looper.getMainLooper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.StopActivity
import com.aldenor.orpheodroidui.stop.app
import com.aldenor.orpheodroidui.stop.fragment
import com.aldenor.orpheodroidui.stop.leaveWhileLoading
import com.aldenor.orpheodroidui.stop.next.StopNextFragment
import com.aldenor.orpheodroidui.stop.openStop
import com.aldenor.orpheodroidui.stop.player.controller.ExoMediaPlayerController
import com.aldenor.orpheodroidui.stop.until
import com.aldenor.orpheodroidui.stop.writeSample
import com.aldenor.orpheodroidui.stop.video360.StopVideo360Component
import com.aldenor.orpheodroidui.stop.video360.StopVideo360Fragment
import com.aldenor.orpheodroidui.stop.video360.VideoSubtitles
import com.google.vr.sdk.widgets.video.VrVideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource
import server.NtpServer
import server.StartTimeServer
import server.YouTubeInfoServer
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** The media stops on the sample tour (stubs/data), each stop opened from its intent; MediaPlayer is Robolectric's, ExoPlayer plays a WAV written here. */
@RunWith(RobolectricTestRunner::class)
class MediaTest {
    /**
     * Shadows in creation order, so first() is the player from before a recreate and last() the
     * newest.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        // The identity edit writes the tour as it is; tests that need extra properties call
        // writeTour again with their own edit.
        writeTour { it }
        writeSample("application.xml")
        // The default length is 600 000 ms (10 minutes), so no medium completes during a test
        // unless the test sets a shorter one.
        duration(600_000)
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    /**
     * The second MediaInfo argument is the preparation delay; 0 lets prepare finish on the next
     * looper pass.
     */
    private fun duration(ms: Int) = ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(ms, 0) }

    private fun writeTour(edit: (String) -> String) = writeSample("tours/hemicycle_en.xml", edit)

    /**
     * The newest player in the playing state, or null while nothing plays yet.
     */
    private fun playing() = players.lastOrNull { it.isReallyPlaying }

    @Test
    fun audioPlaysAfterDownloadKeepsItsPositionAndOpensItsDescription() {
        val c = openStop("flip")
        until { playing() != null }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        c.recreate()
        // The identity check skips the pre-rotation player, which may still be in the list and
        // playing.
        until { playing()?.let { it !== players.first() } == true }
        // 5000 ms is the 5 s idled before the recreate, so the new player resumed at the old
        // position instead of at 0.
        assertTrue(playing()!!.currentPositionRaw >= 5000)

        c.get().findViewById<View>(R.id.media_controller_description)!!.performClick()
        val intent = shadowOf(c.get()).nextStartedActivity
        assertTrue(intent.getStringExtra("ARG_HTML")!!.contains("The chamber, then and now."))
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains("select_audiodescription") })
        // Opening the captured intent as a fresh activity checks that the description page renders
        // its title.
        val html = Robolectric.buildActivity(StopActivity::class.java, intent).setup().get()
        until { html.findViewById<TextView>(R.id.stop_poi_html_title)?.text.toString() == "Two faces" }
    }

    @Test
    fun videoShowsItsSubtitleOpensThePoiOpenPoiOnCloseStopAndHomeClosesIt() {
        // A 3 s video: it completes during the test and triggers the move to the next stop.
        duration(3000)
        val a = openStop("video").get()
        val subtitles = a.findViewById<TextView>(R.id.video_subtitles)!!
        until { subtitles.text.toString() == "Welcome to the hemicycle." }
        a.findViewById<View>(R.id.video_surface)!!.performClick() // shows the controller: the subtitles go above it
        val controller = a.findViewById<View>(R.id.media_controller_description)!!.parent as View
        // The controller only has a height after layout, so the margin is compared once both are
        // set.
        until { controller.height > 0 && (subtitles.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin == controller.height }
        until { subtitles.text.isEmpty() } // the line ends at 00:00:02
        until { shadowOf(a).nextStartedActivity?.getStringExtra("stop_id") == "video360" } // completion at 3 s
        a.brateriaActionBar.homeImageView.performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(a.isFinishing)
        leaveWhileLoading(a, "video") // the video's download then finds the fragment detached
    }

    @Test
    fun synchronisedAudioStartsAtTheServedOffset() {
        // Worked example: the served clock runs 30 s ahead and the start time was 60 s ago by the
        // local clock, so 90 s have elapsed by the served clock; the test expects playback at
        // 90–99 s, which leaves up to 9 s for setup.
        val ntp = NtpServer.start(0, 30_000) // the served clock is 30 s ahead
        val start = StartTimeServer.start(0, System.currentTimeMillis() - 60_000)
        // The two settings are inserted just before the existing juxtapose_orientation property,
        // so they sit in the same property list.
        writeTour { it.replace("<Property name=\"juxtapose_orientation\">", "<Property name=\"audio_synchro_ntp_server\">localhost:${ntp.localPort}</Property>" +
            "<Property name=\"audio_synchro_url_start_video\">http://localhost:${start.address.port}/</Property><Property name=\"juxtapose_orientation\">") }
        duration(100_000)
        val c = openStop("juxtapose")
        until { playing() != null }
        assertTrue("${playing()!!.currentPositionRaw}", playing()!!.currentPositionRaw in 90_000..99_000)
        val seekBar = c.get().findViewById<View>(R.id.media_controller_seekbar)!!
        assertTrue(seekBar.isEnabled && seekBar.isShown && c.get().findViewById<View>(R.id.media_controller_play)!!.isShown)
        // 10 s from about 90 s reaches the 100 s end set by duration(100_000).
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10)) // the audio ends at 100 s: the next screen shows
        until { fragment(c.get()) is StopNextFragment }
        ntp.close()
        start.stop(0)
    }

    @Test
    fun youTubeIdIsResolvedThroughTheInfoEndpointAndPlayed() {
        val server = YouTubeInfoServer.start(8093, "http://localhost:1/") // the port of the setting youtube_video_info_url
        // Removing the video asset reference leaves the YouTube URL as the stop's only source.
        writeTour { it.replace("<AssetRef id=\"video\" usage=\"video_media\"/>", "").replace("<Property name=\"poi_open_poi_on_close\">",
            "<Property name=\"youtube_url\">https://youtu.be/abc123</Property><Property name=\"poi_open_poi_on_close\">") }
        openStop("video")
        // The expected source is the base URL given to the info server, followed by the id abc123
        // and .mp4.
        until { playing()?.dataSource == DataSource.toDataSource("http://localhost:1/abc123.mp4") }
        server.stop(0)
    }

    @Test
    fun video360PlaysOverUnderForTopATapTogglesTheControlsAndOpensItsDescription() {
        // The description is inserted beside the 360 format property, and the description button
        // must show it.
        writeTour { it.replace("<Property name=\"video_360_format\">", "<Property name=\"description\">All around</Property><Property name=\"video_360_format\">") }
        val c = openStop("video360")
        val a = c.get()
        // The component is a private field of the fragment, so reflection reads it to check its
        // options and controller.
        val component = StopVideo360Fragment::class.java.getDeclaredField("stopVideo360Component").apply { isAccessible = true }.get(fragment(a)) as StopVideo360Component
        until { playing() != null }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(VrVideoView.Options.TYPE_STEREO_OVER_UNDER, component.videoOptions.inputType)
        val shown = component.mediaController.visibility
        a.findViewById<View>(R.id.video_360_view)!!.performClick()
        assertNotEquals(shown, component.mediaController.visibility)
        a.findViewById<View>(R.id.media_controller_description)!!.performClick()
        assertEquals("All around", shadowOf(a).nextStartedActivity.getStringExtra("ARG_HTML"))
        // The last player before the rotation. The wait below needs a different one at 5000 ms or
        // more, which is the 5 s idled earlier.
        val paused = players.last()
        c.recreate() // rotated: the video is back paused where it was
        until { players.last() !== paused && players.last().currentPositionRaw >= 5000 }
    }

    @Test
    fun exoPlayerPreparesShowsTheSubtitleAtItsTimePlaysAndReportsTheEnd() {
        // The header is 44 bytes: RIFF size 36 + 16 000; a 16-byte fmt chunk with PCM (1), 1
        // channel, 8000 Hz; a byte rate of 16 000 (8000 × 1 channel × 2 bytes); a block align of 2
        // and 16 bits; then a data size of 16 000 bytes, which is 1 s.
        val pcm = ByteArray(16_000) // 1 s of silence, 8 kHz mono 16-bit
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16_000).putShort(2).putShort(16).put("data".toByteArray()).putInt(pcm.size)
        val wav = File(app.cacheDir, "silence.wav").apply { writeBytes(header.array() + pcm) }
        // One cue from 300 ms to 900 ms, so the seek to 500 ms lands inside it.
        val srt = File(app.cacheDir, "silence.srt").apply { writeText("1\n00:00:00,300 --> 00:00:00,900\nHello\n") }
        val player = ExoMediaPlayerController(SurfaceView(app))
        val events = mutableListOf<String?>()
        // The listeners are set before prepare so that no event can fire before it is recorded.
        player.setSubtitlesListener { events += it }
        player.setOnCompletionListener { events += "completed" }
        player.setDataSource(wav, srt)
        player.prepare { events += "prepared" }
        until { "prepared" in events }
        player.seekTo(500) // Robolectric's AudioTrack plays at once, so the line is reached by seeking
        until { "Hello" in events }
        player.start()
        assertTrue(player.isPlaying)
        until { "completed" in events }
    }

    @Test
    fun subRipTimesAndGaps() {
        // Worked example: 00:00:01,500 parses to 1.5 s and 01:00:00,000 to 3600 s. A search at 2.0
        // falls inside the first cue, 1.5–3.0; a search at 10.0 falls in the gap before 3600 and
        // gives null. The text is trimmed because the cue may keep its line end.
        val s = VideoSubtitles("1\n00:00:01,500 --> 00:00:03,000\nHello\nworld\n\n2\n01:00:00,000 --> 01:00:01,000\nBye\n")
        assertEquals(listOf(1.5, 3600.0), s.groups.map { it.start })
        assertEquals("Hello\nworld", s.search(2.0)!!.text.trim())
        assertNull(s.search(10.0))
    }
}
