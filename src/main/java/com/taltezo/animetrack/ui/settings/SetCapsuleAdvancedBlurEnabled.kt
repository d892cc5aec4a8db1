package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

/**
 * Persists the capsule blur toggle, suspending until the repository call returns.
 * Passes enabled through unchanged and suspends until the repository returns.
 */
suspend fun setCapsuleAdvancedBlurEnabled(repository: SettingsRepository, enabled: Boolean) {
    repository.setCapsuleAdvancedBlurEnabled(enabled)
}
