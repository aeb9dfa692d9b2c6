/*
 * Shows the distinct tour languages as a list, stores the picked one on the BrateriaApplication,
 * then opens the menu screen. Before opening it, the application's config assets are fetched
 * through DownloadManager, and the menu starts only when onDownloadedAllAssets arrives on the main
 * thread.
 */
package com.aldenor.orpheodroidui.languages

import android.content.Intent
import android.os.Bundle
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidmodel.tourml.extended.Application
import com.aldenor.orpheodroidui.BrateriaApplication
import com.aldenor.orpheodroidui.Language
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity
import com.aldenor.orpheodroidui.navigation.chosenLang
import com.aldenor.orpheodroidui.navigation.loadTours
import com.aldenor.orpheodroidui.navigation.screenIntent
import com.aldenor.orpheodroidui.navigation.showList
import java.util.Locale

/**
 * Launcher: lists the languages of the tours on disk. Once a language is kept it goes straight to
 * the menu, unless the extra `languages_force_display` is true.
 */
class LanguagesActivity : NavigationViewActivity() {

    override fun initActivity(application: Application?, savedInstanceState: Bundle?) {
        if (chosenLang != null && !intent.getBooleanExtra("languages_force_display", false)) return openMenu(application)
        setContentView(R.layout.screen_list)
        actionBar.displayHome(false)
        actionBar.setTitle(getString(R.string.app_name))
        // distinct keeps first-seen order, so row i of the list maps back to langs[i].
        val langs = loadTours(null).map { it.lang }.distinct()
        // Each code is shown in its own language, for example "fr" as "français".
        showList(langs.map { Locale(it).let { l -> l.getDisplayLanguage(l) } }) { i ->
            (getApplication() as BrateriaApplication).language = Language(langs[i])
            openMenu(application)
        }
    }

    /** Opens the menu once the theme images and user-manual slides are fetched. */
    private fun openMenu(application: Application?) {
        // NEW_TASK with CLEAR_TASK drops this screen from the back stack, so back from the menu
        // does not return here.
        val open = {
            startActivity(screenIntent(R.string.class_activity_menu)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
        // Without an application there is nothing to fetch, so the menu opens at once.
        if (application == null) return open()
        DownloadManager.getInstance().downloadApplicationAssets(this, application, object : DownloadAssetHandler() {
            override fun onDownloadedAllAssets() = open()
        })
    }
}
