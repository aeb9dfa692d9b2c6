/*
 * Drives the language picker, menu, tours, tour, user manual and image pager screens under
 * Robolectric. Before each test, data is written into the app's external files folder: an
 * application.xml with tutorial colours and slides, and a menu tour and one content tour for each
 * of English and French. Screens are chained by taking the intent each one starts and building the
 * activity it names. List screens are read and clicked through their screen_list ListView.
 */
package com.aldenor.orpheodroidui.navigation

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.Matrix
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import android.webkit.WebView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.aldenor.orpheodroidui.BrateriaApplication
import com.aldenor.orpheodroidui.Language
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.languages.LanguagesActivity
import com.aldenor.orpheodroidui.stop.StopActivity
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.until
import com.aldenor.orpheodroidui.usermanual.UserManualActivity
import com.aldenor.orpheodroidutils.slideshow.ImagePagerAdapter
import com.github.chrisbanes.photoview.PhotoView
import fr.brateria.europeanparliament.MenuActivity
import fr.brateria.europeanparliament.OldTourActivity
import fr.brateria.europeanparliament.ToursActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The screens from the launcher on, on tour files written here. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app get() = RuntimeEnvironment.getApplication() as BrateriaApplication
    private val dir get() = app.getExternalFilesDir(null)!!

    /**
     * Runs before every test with two slides. A test may call writeData again with another count,
     * which overwrites the same files.
     */
    @Before
    fun writeData() = writeData(2)

    private fun writeData(slides: Int) {
        File(dir, "tours").mkdirs()
        File(dir, "assets").mkdirs()
        // For slides = 2, refs holds two AssetRef elements, m1 and m2, with usage image, and
        // assets gives each one a Source uri ending in its own id and .png.
        val refs = (1..slides).joinToString("") { """<AssetRef id="m$it" usage="image"/>""" }
        val assets = (1..slides).joinToString("") { """<Asset id="m$it"><Source uri="http://localhost:1/m$it.png"/></Asset>""" }
        // The colours are ARGB ints written in decimal. -16776961 is 0xFF0000FF, which the user
        // manual test expects as its root background. -16777216 is 0xFF000000, Color.BLACK, which
        // it expects behind the legend.
        File(dir, "application.xml").writeText("""<Application id="ep"><ApplicationMetadata><Config><PropertySet>
            <Property name="tuto_bg_color">-16776961</Property><Property name="tuto_legend_bg_color">-16777216</Property></PropertySet>$refs</Config></ApplicationMetadata>$assets</Application>""")
        for (i in 1..slides) File(dir, "assets/m$i.png").outputStream().use {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Both languages get a tour with the same id, menu, whose three stops become the menu's
        // Tours, Manual and News items. Each also gets a content tour whose id and title carry the
        // language code.
        for (lang in listOf("en", "fr")) {
            File(dir, "tours/a_$lang.xml").writeText("""<Tour id="menu" lang="$lang"><TourMetadata><Title>Menu</Title></TourMetadata>
                <Stop id="m1" view="tours"><Title>Tours</Title></Stop><Stop id="m2" view="user_manual"><Title>Manual</Title></Stop>
                <Stop id="m3" view="news"><Title>News</Title><PropertySet><Property name="html">Hi</Property></PropertySet></Stop></Tour>""")
            File(dir, "tours/b_$lang.xml").writeText("""<Tour id="t_$lang" lang="$lang"><TourMetadata><Title>Hemicycle $lang</Title>
                <Description>The chamber</Description></TourMetadata><Stop id="s1" view="survey"><Title>Vote</Title></Stop></Tour>""")
        }
    }

    /**
     * Polls while running the main looper until the activity has started another one, and returns
     * that intent. nextStartedActivity also removes the intent from the queue, so each one can be
     * taken only once.
     */
    private fun next(from: Activity) = until { shadowOf(from).nextStartedActivity }

    /**
     * Builds the activity class that the intent names and takes it through setup, passing the
     * intent so its extras reach the activity.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> start(intent: Intent) =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    private fun items(a: Activity) = a.findViewById<ListView>(R.id.screen_list)!!.let { l -> (0 until l.count).map { l.getItemAtPosition(it) } }

    private fun click(a: Activity, position: Int) = a.findViewById<ListView>(R.id.screen_list)!!.performItemClick(null, position, 0)

    /**
     * The picker lists both languages. Choosing the second sets French and opens the menu. A new
     * picker then goes straight to the menu and finishes.
     */
    @Test
    fun pickerKeepsLanguageOpensMenuAndIsSkippedNextTime() {
        val picker = Robolectric.buildActivity(LanguagesActivity::class.java).setup().get()
        assertEquals(listOf("English", "français"), items(picker))
        click(picker, 1)
        assertEquals("fr", app.language.lang)
        val menu = start<MenuActivity>(next(picker))
        assertEquals(listOf("Tours", "Manual", "News"), items(menu))
        val again = Robolectric.buildActivity(LanguagesActivity::class.java).setup().get()
        assertEquals(MenuActivity::class.java.name, next(again).component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun flagHomeOpensForcedPicker() {
        app.language = Language("en")
        for (c in listOf(MenuActivity::class.java, ToursActivity::class.java, OldTourActivity::class.java)) {
            // t_en is the id of the English content tour written above, which the tour screen
            // looks up.
            @Suppress("UNCHECKED_CAST")
            val a = Robolectric.buildActivity(c as Class<NavigationViewActivity>, Intent().putExtra("tour_id", "t_en")).setup().get()
            assertEquals(View.VISIBLE, a.actionBar.homeImageView.visibility)
            a.actionBar.homeImageView.performClick()
            val picker = start<LanguagesActivity>(next(a))
            assertTrue(picker.intent.getBooleanExtra("languages_force_display", false))
            assertFalse(picker.isFinishing)
            assertEquals(2, items(picker).size)
        }
    }

    /**
     * Follows the first menu item to the tours, whose single English tour shows its description
     * and starts its one stop, s1. The second item starts the user manual. The third, the news
     * stop, is shown as a fragment inside the menu.
     */
    @Test
    fun menuOpensToursTourStopManualAndShowsNewsFragment() {
        app.language = Language("en")
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        click(menu, 0)
        val tours = start<ToursActivity>(next(menu))
        assertEquals(listOf("Hemicycle en"), items(tours))
        click(tours, 0)
        val tour = start<OldTourActivity>(next(tours))
        assertEquals("The chamber", tour.findViewById<TextView>(R.id.screen_description)!!.text.toString())
        click(tour, 0)
        val stop = next(tour)
        assertEquals(StopActivity::class.java.name, stop.component!!.className)
        assertEquals("s1", stop.getStringExtra("stop_id"))
        click(menu, 1)
        assertEquals(UserManualActivity::class.java.name, next(menu).component!!.className)
        click(menu, 2)
        val fragment = until { menu.supportFragmentManager.findFragmentById(R.id.screen_fragment) as StopFragment? }
        assertTrue(menu.isCurrentFragment(fragment))
        // In the menu, the news stop's back button reloads its start page once the page has moved on.
        val web = menu.findViewById<WebView>(R.id.stop_html_webview)!!
        until { shadowOf(web).lastLoadDataWithBaseURL }
        val start = shadowOf(web).lastLoadDataWithBaseURL
        shadowOf(web).setCanGoBack(true) // the page has moved on
        fragment!!.refresh()
        menu.actionBar.backView.performClick()
        // assertNotSame compares references. A new load record means the page was loaded again,
        // and its data still holds the news html Hi.
        assertNotSame(start, shadowOf(web).lastLoadDataWithBaseURL)
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("Hi"))
    }

    /**
     * With back on the left and home and search on the right, the title gets a margin of two icon
     * widths on each side, so it stays centred. An icon width is its size plus a margin on each
     * side.
     */
    @Test
    fun parliamentTitleMarginsFollowTheFullerSide() {
        app.language = Language("en")
        val bar = Robolectric.buildActivity(ToursActivity::class.java).setup().get().actionBar
        bar.isSearchVisible = true
        bar.updateTitleUi() // back left; home and search right
        val res = app.resources
        val icon = res.getDimensionPixelSize(R.dimen.navBarIconSize) + 2 * res.getDimensionPixelSize(R.dimen.navBarIconMargin)
        val params = bar.viewTitle.layoutParams as RelativeLayout.LayoutParams
        assertEquals(listOf(2 * icon, 2 * icon), listOf(params.leftMargin, params.rightMargin))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), listOf(bar.backView, bar.searchView, bar.menuView).map { it.visibility })
    }

    private fun manual() = Robolectric.buildActivity(UserManualActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * With two slides the pager has two pages, and the first legend is slide 0's string in white
     * on black. The indicator shows, and the root takes tuto_bg_color. Rewriting the data with one
     * slide makes the indicator INVISIBLE.
     */
    @Test
    fun userManualShowsSlidesLegendsAndIndicator() {
        var m = manual()
        assertEquals(2, m.findViewById<androidx.viewpager.widget.ViewPager>(R.id.user_manual_viewpager)!!.adapter!!.count)
        val legend = m.findViewById<TextView>(R.id.user_manual_textview)!!
        assertEquals(app.getString(R.string.user_manual_slide_0), legend.text.toString())
        assertEquals(listOf(Color.BLACK, Color.WHITE), listOf((legend.background as ColorDrawable).color, legend.currentTextColor)) // readable on the band
        assertEquals(View.VISIBLE, m.findViewById<View>(R.id.user_manual_indicator)!!.visibility)
        assertEquals(-16776961, (m.findViewById<View>(R.id.user_manual_root_layout)!!.background as android.graphics.drawable.ColorDrawable).color)
        writeData(1)
        m = manual()
        assertEquals(View.INVISIBLE, m.findViewById<View>(R.id.user_manual_indicator)!!.visibility)
    }

    /**
     * A single-image adapter set to fit keeps the image's bounds, while a two-image adapter fills
     * the page. The crop page's minimum scale lets the whole image show, and resetScaleImage
     * returns a zoomed page to its first matrix. The container is 100 wide and 200 tall, and the
     * bitmap is 200 by 100.
     */
    @Test
    fun imagePagerFitsOrCropsAndZoomsASingleImage() {
        val container = FrameLayout(app)
        val page = { adapter: ImagePagerAdapter ->
            (adapter.instantiateItem(container, 0) as View).findViewById<PhotoView>(R.id.image_imageview)!!
        }
        val spec = { size: Int -> MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY) }
        container.measure(spec(100), spec(200))
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        val single = ImagePagerAdapter(listOf(bitmap)).apply { imageScalingType = "fit" }
        val fit = page(single)
        val crop = page(ImagePagerAdapter(listOf(bitmap, bitmap)))
        assertEquals(listOf(true, false), listOf(fit.adjustViewBounds, crop.adjustViewBounds)) // fit keeps the image's bounds, crop fills
        assertEquals(0.25f, crop.attacher.minimumScale, 1e-4f) // 0.5 / 2: zooming out shows the whole image
        container.measure(spec(100), spec(200))
        container.layout(0, 0, 100, 200)
        // Copied, so that the later comparisons are made against the values from before zooming
        // and not against an object that zooming may change.
        val unzoomed = Matrix(fit.imageMatrix)
        fit.setScale(2f)
        assertNotEquals(unzoomed, fit.imageMatrix)
        single.resetScaleImage(0)
        assertEquals(unzoomed, fit.imageMatrix)
    }
}
