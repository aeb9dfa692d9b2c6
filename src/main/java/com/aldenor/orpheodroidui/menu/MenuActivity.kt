/*
 * Builds a menu screen from one tour of the chosen language, with one list row per stop. The base
 * activity calls initActivity after the action bar is bound. A picked row either starts another
 * activity or downloads the stop's assets and puts the stop's fragment in screen_fragment. That
 * fragment then reaches this activity through MenuActivityCallback, to check whether it is the one
 * shown and to get the action bar.
 */
package com.aldenor.orpheodroidui.menu

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.navigation.IBrateriaActionBar
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity
import com.aldenor.orpheodroidui.navigation.chosenLang
import com.aldenor.orpheodroidui.navigation.loadTours
import com.aldenor.orpheodroidui.navigation.screenIntent
import com.aldenor.orpheodroidui.navigation.showList
import com.aldenor.orpheodroidui.stop.MenuActivityCallback
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.usermanual.UserManualActivity

/**
 * Lists the stops of the menu tour (the chosen language's tour with id `menu_tour_id`): `tours`
 * opens the tours list, `user_manual` the user manual, any other view shows that stop's fragment
 * below the list.
 */
open class MenuActivity : NavigationViewActivity(), MenuActivityCallback {

    override fun initActivity(application: Application?, savedInstanceState: Bundle?) {
        setContentView(R.layout.screen_list)
        // When no tour has the menu id, the method returns with the layout set but with no title
        // and no list adapter.
        val tour = loadTours(chosenLang).find { it.id == getString(R.string.menu_tour_id) } ?: return
        actionBar.setTitle(tour.title)
        val stops = tour.stopList
        // The click position indexes stops directly, since the names were mapped from the same
        // list in the same order.
        showList(stops.map { it.title }) { i ->
            val stop = stops[i]
            when (stop.view) {
                "tours" -> startActivity(screenIntent(R.string.class_activity_tours))
                "user_manual" -> startActivity(Intent(this, UserManualActivity::class.java))
                else -> DownloadManager.getInstance().downloadStopAssets(this, tour, stop, DataFilesPersistence(this),
                    object : DownloadAssetHandler() {
                        // commitAllowingStateLoss lets the replace go through even when the
                        // download ends after the activity has saved its state, where commit would
                        // throw; such a change may be lost if the activity is restored.
                        override fun onDownloadedAllAssets() {
                            supportFragmentManager.beginTransaction()
                                .replace(R.id.screen_fragment, StopFactory.newStopFragment(this@MenuActivity, tour, stop))
                                .commitAllowingStateLoss()
                        }
                    })
            }
        }
    }

    /**
     * This compares identity, so it is true only for the very fragment object now in
     * screen_fragment; a null argument is true when the container is empty.
     */
    override fun isCurrentFragment(fragment: Fragment?) = supportFragmentManager.findFragmentById(R.id.screen_fragment) === fragment

    override fun getBrateriaActionBar(): IBrateriaActionBar = actionBar
}
