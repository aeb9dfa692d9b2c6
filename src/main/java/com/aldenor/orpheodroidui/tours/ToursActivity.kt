/*
 * Lists the titles of the tours loaded for the chosen language, leaving out the tour whose id
 * equals the menu_tour_id string, and starts the tour screen for the tapped one with its id in the
 * tour_id extra.
 */
package com.aldenor.orpheodroidui.tours

import android.os.Bundle
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity
import com.aldenor.orpheodroidui.navigation.chosenLang
import com.aldenor.orpheodroidui.navigation.loadTours
import com.aldenor.orpheodroidui.navigation.screenIntent
import com.aldenor.orpheodroidui.navigation.showList

/**
 * The tours of the chosen language but the menu tour; a tour opens its details (extra `tour_id`).
 */
open class ToursActivity : NavigationViewActivity() {

    override fun initActivity(application: Application?, savedInstanceState: Bundle?) {
        setContentView(R.layout.screen_list)
        actionBar.displayHome(false)
        actionBar.displayBack(true)
        // The filtered list is kept so that the index i of a click, which counts only the titles
        // shown, picks the same tour.
        val tours = loadTours(chosenLang).filter { it.id != getString(R.string.menu_tour_id) }
        showList(tours.map { it.title }) { i ->
            startActivity(screenIntent(R.string.class_activity_tour).putExtra("tour_id", tours[i].id))
        }
    }
}
