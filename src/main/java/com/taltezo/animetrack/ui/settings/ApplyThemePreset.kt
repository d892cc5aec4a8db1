/*
 * Persists a chosen theme preset in one step, passing it unchanged to the settings repository.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.ui.theme.ThemePreset

/**
 * Applies a theme preset.
 */
suspend fun applyThemePreset(
    settingsRepository: SettingsRepository,
    preset: ThemePreset
) {
    settingsRepository.setThemePreset(preset)
}
