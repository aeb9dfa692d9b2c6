package com.aldenor.orpheodroidui.stop

import android.app.Activity
import android.os.Looper.getMainLooper
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** What the stop tests share: the sample data of stubs/data with its media as file: URLs, and stops opened from their intent. */
internal val app get() = RuntimeEnvironment.getApplication()

/** Copies stubs/data/[name] into the app's files, its media at file: URLs, edited by [edit]. */
internal fun writeSample(name: String, edit: (String) -> String = { it }) = File(app.getExternalFilesDir(null), name).apply { parentFile!!.mkdirs() }
    .writeText(edit(File("stubs/data/$name").readText().replace("http://localhost:8080/", File("stubs/data/content").absoluteFile.toURI().toString())))

/** Waits for a value that is neither null nor false, running the main looper meanwhile. */
internal fun <T : Any> until(get: () -> T?): T {
    repeat(250) {
        get()?.takeIf { it != false }?.let { return it }
        Thread.sleep(20)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20))
    }
    throw AssertionError("timed out")
}

internal fun tour(id: String): Tour {
    var tour: Tour? = null
    DataFilesPersistence(app).getTourById(id, object : PersistenceHandler() {
        override fun onSuccessLoadTour(t: Tour) { tour = t }
    })
    return tour!!
}

internal fun fragment(a: Activity) = (a as StopActivity).supportFragmentManager.findFragmentById(R.id.stop_activity_container) as StopFragment?

/** Opens the stop from its intent and waits for its fragment's view. */
internal fun openStop(stopId: String, view: String? = null, tourId: String = "hemicycle_en"): ActivityController<StopActivity> {
    val from = Robolectric.buildActivity(Activity::class.java).setup().get()
    val intent = StopFactory.stopActivityIntent(from, TourMLManager.getInstance().getStopById(tour(tourId), stopId), view)
    return Robolectric.buildActivity(StopActivity::class.java, intent).setup().also { c -> until<Boolean> { fragment(c.get())?.view != null } }
}

/** Shows the stop's fragment anew in [a], then removes it after [meanwhile] with the main looper not run, as when the stop is left while it loads; then runs what its loading posts. */
internal fun leaveWhileLoading(a: StopActivity, stopId: String, meanwhile: () -> Unit = {}) {
    val stop = TourMLManager.getInstance().getStopById(tour("hemicycle_en"), stopId)
    val f = StopFactory.newStopFragment(a, tour("hemicycle_en"), stop)
    a.supportFragmentManager.beginTransaction().replace(R.id.stop_activity_container, f).commitNow()
    meanwhile()
    a.supportFragmentManager.beginTransaction().remove(f).commitNow()
    var done = false // downloads run in turn: once this one is done, so are the fragment's
    DownloadManager.getInstance().downloadStopAssets(a, tour("hemicycle_en"), stop, DataFilesPersistence(a), object : DownloadAssetHandler() {
        override fun onDownloadedAllAssets() { done = true }
    })
    until { done }
}
