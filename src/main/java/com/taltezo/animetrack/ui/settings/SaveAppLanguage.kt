/*
 * Saves the chosen language, then recreates the hosting Activity so its UI is rebuilt; any other
 * context only saves it.
 */
package com.taltezo.animetrack.ui.settings

import android.app.Activity
import android.content.Context

import com.taltezo.animetrack.data.AppLanguage
import com.taltezo.animetrack.data.SettingsRepository

suspend fun saveAppLanguage(repository: SettingsRepository, language: AppLanguage, context: Context) {
    repository.setAppLanguage(language)
    (context as? Activity)?.recreate()
}
