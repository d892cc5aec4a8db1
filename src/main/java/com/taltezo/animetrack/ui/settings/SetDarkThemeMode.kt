/*
 * Stores dark as the app's theme mode through the settings repository.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.model.ThemeMode

/**
 * Sets theme mode to Dark.
 */
suspend fun setDarkThemeMode(settingsRepository: SettingsRepository) {
    // The light and system setters differ only in this enum value.
    settingsRepository.setThemeMode(ThemeMode.DARK)
}
