/*
 * Shows the chosen language's tour whose id is the tour_id extra: its title goes in the action bar
 * and the screen title, its description goes below, and its stop titles are listed. A tap on a
 * stop starts that stop's screen through the intent StopFactory builds.
 */
package com.aldenor.orpheodroidui.tours.details

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity
import com.aldenor.orpheodroidui.navigation.chosenLang
import com.aldenor.orpheodroidui.navigation.loadTours
import com.aldenor.orpheodroidui.navigation.showList
import com.aldenor.orpheodroidui.stop.StopFactory

/**
 * The tour of extra `tour_id` (in the chosen language): title, description and stops; a stop
 * opens its stop screen.
 */
open class OldTourActivity : NavigationViewActivity() {

    override fun initActivity(application: Application?, savedInstanceState: Bundle?) {
        setContentView(R.layout.screen_list)
        actionBar.displayHome(false)
        actionBar.displayBack(true)
        // When no loaded tour has that id, the method returns with the bare layout, no title and
        // no list.
        val tour = loadTours(chosenLang).find { it.id == intent.getStringExtra("tour_id") } ?: return
        actionBar.setTitle(tour.title)
        for ((id, text) in listOf(R.id.screen_title to tour.title, R.id.screen_description to tour.description)) {
            findViewById<TextView>(id)!!.apply { this.text = text; visibility = View.VISIBLE }
        }
        // Index i is a position in stopList, because the titles are mapped from it in the same
        // order.
        showList(tour.stopList.map { it.title }) { i -> startActivity(StopFactory.stopActivityIntent(this, tour.stopList[i])) }
    }
}
