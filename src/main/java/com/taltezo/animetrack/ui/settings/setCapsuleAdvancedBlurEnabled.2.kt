package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

/**
 * Passes enabled through unchanged and suspends until the repository returns.
 */
internal suspend fun setCapsuleAdvancedBlurEnabled(repository: SettingsRepository, enabled: Boolean) {
    repository.setCapsuleAdvancedBlurEnabled(enabled)
}
