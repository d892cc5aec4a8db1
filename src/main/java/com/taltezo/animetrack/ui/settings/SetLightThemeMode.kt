/*
 * Stores light as the app's theme mode through the settings repository.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.model.ThemeMode

/**
 * Sets theme mode to Light.
 */
suspend fun setLightThemeMode(settingsRepository: SettingsRepository) {
    // The dark and system setters differ only in this enum value.
    settingsRepository.setThemeMode(ThemeMode.LIGHT)
}
