/*
 * Turns on developer mode in the stored settings, then confirms it to the user with a short toast.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import android.widget.Toast
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.SettingsRepository

/**
 * Enables developer mode and shows confirmation toast.
 */
suspend fun enableDeveloperMode(
    settingsRepository: SettingsRepository,
    context: Context
) {
    settingsRepository.setDeveloperMode(true)
    // Runs only after the setting call returns, so if that call throws, no toast is shown.
    Toast.makeText(context, context.getString(R.string.about_dev_mode_enabled), Toast.LENGTH_SHORT).show()
}
