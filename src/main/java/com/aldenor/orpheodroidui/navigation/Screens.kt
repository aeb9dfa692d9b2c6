package com.aldenor.orpheodroidui.navigation

import android.app.Activity
import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.ListView
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.BrateriaApplication
import com.aldenor.orpheodroidui.R

/** The chosen language's code, null when none is kept. */
internal val Activity.chosenLang: String? get() = (application as BrateriaApplication).language?.lang

/** The tours on disk of a language (all with null). */
internal fun Activity.loadTours(lang: String?): List<Tour> {
    var result = listOf<Tour>()
    DataFilesPersistence(this).getTours(lang, object : PersistenceHandler() {
        override fun onSuccessLoadTours(tours: List<Tour>) {
            result = tours
        }
    })
    return result
}

/** An intent for the app's class named by a `class_activity_*` string. */
internal fun Activity.screenIntent(classNameRes: Int) = Intent(this, Class.forName(getString(classNameRes)))

/** Lists the names in the `screen_list` layout's list; a click hands on the position. */
internal fun Activity.showList(names: List<String?>, onPick: (Int) -> Unit) {
    val list = findViewById<ListView>(R.id.screen_list)!!
    list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
    list.setOnItemClickListener { _, _, position, _ -> onPick(position) }
}
