/*
 * Opens each kind of stop in the sample tour from its intent under Robolectric and checks what it
 * shows and starts. The floor selector and the tile view are tested on their own. Before each
 * test, the sample application and tour are copied in with media as file: URLs, and the media
 * player reports each clip as one second long. A tour x adds a news stop with only a url, plus
 * three map floors written in the order 0, 2, 1.
 */
package com.aldenor.orpheodroidui.stop

import android.app.Activity
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.map.tileview.FloorSelector
import com.aldenor.orpheodroidui.stop.map.tileview.FloorSelectorItem
import com.aldenor.orpheodroidui.stop.map.tileview.MyTileView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Each stop opened from its intent on the sample tour (stubs/data), media as file: URLs. */
@RunWith(RobolectricTestRunner::class)
class StopsTest {
    @Before
    fun writeData() {
        // MediaInfo(1000, 0) gives a duration of 1000 ms and no preparation delay, so audio ends
        // about a second after it starts, which the juxtapose test waits for.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        writeSample("application.xml")
        writeSample("tours/hemicycle_en.xml")
        // The floors are written out of order so the selector test can check that they are listed
        // highest first.
        val floors = listOf(0, 2, 1).joinToString("") { """<Stop id="f$it" view="map"><PropertySet><Property name="map_floor_index">$it</Property></PropertySet></Stop>""" }
        File(app.getExternalFilesDir(null), "tours/x.xml").writeText("""<Tour id="x" lang="en"><TourMetadata><Title>X</Title></TourMetadata>
            <Stop id="web" view="news"><Title>Web</Title><PropertySet><Property name="url">http://localhost:1/page</Property></PropertySet></Stop>$floors</Tour>""")
    }

    private fun open(stopId: String, view: String? = null, tourId: String = "hemicycle_en") = openStop(stopId, view, tourId).get()

    private fun <T : View> StopActivity.view(id: Int): T = findViewById(id)!!

    /**
     * Sends one event at view coordinates x, y with event times 0. The default action is a press.
     */
    private fun touch(v: View, x: Float, y: Float, action: Int = MotionEvent.ACTION_DOWN) =
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    /**
     * Takes the next started intent, removing it from the queue, and reads its stop_id extra.
     */
    private fun startedStopId(a: Activity) = shadowOf(a).nextStartedActivity.getStringExtra("stop_id")

    /**
     * The before layout starts at 30 percent of the height. A touch at three quarters of the
     * slider's height moves the cut to three quarters of the container, to within a pixel.
     */
    @Test
    fun juxtaposeSliderCutsTheBeforeImageThenAudioEndShowsTheNextScreen() {
        val a = open("juxtapose")
        val before = a.view<View>(R.id.stop_juxtapose_layout_before)
        val container = a.view<View>(R.id.stop_juxtapose_container)
        assertEquals(0.3f, (before.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentHeight) // vertical, from 30
        val slider = a.view<View>(R.id.stop_juxtapose_slider)
        touch(slider, slider.width / 2f, slider.height * 0.75f)
        until { Math.abs(before.height - container.height * 0.75f) <= 1 }

        // Once the one-second audio ends, the fragment becomes the next screen. Its next button
        // starts the news stop and finishes this activity.
        until { fragment(a) is fr.brateria.europeanparliament.StopNextFragment } // the audio (1 s) ends
        val text = a.view<TextView>(R.id.stop_next_text)
        assertEquals("Next: the news", text.text.toString())
        assertEquals(-1, text.currentTextColor)
        assertEquals(-16764007, (a.view<View>(R.id.stop_next_root_layout).background as ColorDrawable).color)
        a.view<View>(R.id.stop_next_next).performClick()
        assertEquals("news", startedStopId(a))
        assertTrue(a.isFinishing)

        val last = open("video360", "next") // the tour's last stop: no next button
        assertEquals(View.GONE, last.view<View>(R.id.stop_next_next).visibility)
    }

    /**
     * A press at x 250 and a release at x 20, a swipe to the left, switch the description from the
     * first image's to the second's.
     */
    @Test
    fun flipSwipeShowsTheOtherImagesDescription() {
        val a = open("flip")
        val description = a.view<TextView>(R.id.stop_flip_images_sliding_content_textview)
        until { description.text.toString() == "Before the works" }
        val image = a.view<View>(R.id.stop_flip_images_image_1)
        touch(image, 250f, 100f)
        touch(image, 20f, 100f, MotionEvent.ACTION_UP)
        assertEquals("After the works", description.text.toString())

        leaveWhileLoading(a, "flip") // the downloads' callback then finds the fragment detached
    }

    /**
     * The news stop loads its html through loadDataWithBaseURL and logs a screen_view. A stop with
     * only a url property loads that url instead.
     */
    @Test
    fun newsLoadsItsHtmlOrItsUrlAndLogsTheScreen() {
        val web = { a: StopActivity -> shadowOf(a.view<WebView>(R.id.stop_html_webview)) }
        val news = open("news")
        until { web(news).lastLoadDataWithBaseURL != null }
        assertTrue(web(news).lastLoadDataWithBaseURL.data.contains("A new session opens today."))
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("screen_view") })
        leaveWhileLoading(news, "news") { Thread.sleep(500) } // the loader has posted the page meanwhile
        val page = open("web", tourId = "x")
        until { web(page).lastLoadedUrl != null }
        assertEquals("http://localhost:1/page", web(page).lastLoadedUrl)
    }

    /**
     * Send with no answer only shows the error toast. After the good answer is checked, send logs
     * survey_answer with GOOD, starts the zoom stop and finishes.
     */
    @Test
    fun surveyNeedsAnAnswerThenLogsItAndOpensTheNextStop() {
        val a = open("survey")
        val send = a.view<View>(R.id.stop_survey_btn_send)
        send.performClick()
        assertEquals(app.getString(R.string.stop_survey_error_no_answer), ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        a.view<RadioButton>(R.id.stop_survey_answer_good).performClick()
        send.performClick()
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("survey_answer") && it.msg.contains("GOOD") })
        assertEquals("zoom", startedStopId(a))
        assertTrue(a.isFinishing)
    }

    @Test
    fun zoomListsThePointsOfItsZipAndATapTitlesThePoint() {
        // Waits for the three points read from the stop's zip. Tapping the second titles it
        // Benches 2/3 and scrolls the tile view toward its area.
        val a = open("zoom")
        val points = a.view<RecyclerView>(R.id.stop_zoom_recycler_points)
        until { points.childCount == 3 }
        points.getChildAt(1).performClick()
        assertEquals("Benches 2/3", a.view<TextView>(R.id.stop_zoom_text_title).text.toString())
        assertEquals("The members' seats.", a.view<TextView>(R.id.stop_zoom_text_description).text.toString().trim())
        until { a.view<View>(R.id.stop_zoom_tileview).scrollX > 0 } // moving onto the point's area
    }

    /**
     * From floors written as 0, 2, 1, the selector lists 2, 1, 0 and bolds the current floor, 1.
     * It keeps the items hidden until the trigger is clicked, and reports stop f2 when the top
     * item is clicked.
     */
    @Test
    fun floorSelectorListsFloorsHighestFirstAndReportsAClick() {
        val x = tour("x")
        val selector = FloorSelector(Robolectric.buildActivity(Activity::class.java).setup().get(), null)
        var clicked: Stop? = null
        selector.setListener { clicked = it }
        selector.setStop(x, TourMLManager.getInstance().getStopById(x, "f1"))
        val floors = selector.findViewById<LinearLayout>(R.id.floor_selector_floors)!!
        val items = (0 until selector.size).map { floors.getChildAt(it) as FloorSelectorItem }
        val label = { item: FloorSelectorItem -> item.getChildAt(0) as TextView }
        assertEquals(listOf("2", "1", "0"), items.map { label(it).text.toString() })
        assertEquals(listOf(false, true, false), items.map { label(it).typeface == Typeface.DEFAULT_BOLD })
        assertEquals(View.GONE, items[0].visibility)
        selector.findViewById<View>(R.id.floor_selector_trigger)!!.performClick()
        assertEquals(View.VISIBLE, items[0].visibility)
        items[0].performClick()
        assertEquals("f2", clicked!!.id)
    }

    /**
     * A 1000 by 500 tile view laid out at 200 by 100, with scale 1 and offset 100, clamps
     * scrolling to -100 at the low end. At the high end it allows content minus view plus offset
     * on each axis: 1000 - 200 + 100 = 900 and 500 - 100 + 100 = 500.
     */
    @Test
    fun myTileViewScrollsBeyondItsEdgesByTheOffset() {
        val view = MyTileView(app)
        view.setSize(1000, 500)
        view.setScaleLimits(0f, 2f)
        view.scale = 1f
        view.layout(0, 0, 200, 100)
        view.scrollOffset = 100
        view.scrollTo(-500, -500)
        assertEquals(listOf(-100, -100), listOf(view.scrollX, view.scrollY))
        view.scrollTo(5000, 5000)
        assertEquals(listOf(900, 500), listOf(view.scrollX, view.scrollY))
        var scales: Pair<Float, Float>? = null
        // The listener receives the new scale, then the old one: here 2 and 1.
        view.registerForScaleChanged { s, old -> scales = s to old }
        view.scale = 2f
        assertEquals(2f to 1f, scales)
    }
}
