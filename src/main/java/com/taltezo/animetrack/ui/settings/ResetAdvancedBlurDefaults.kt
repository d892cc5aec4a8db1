package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

// Restores the default advanced blur tuning values, one after another.
suspend fun resetAdvancedBlurDefaults(repository: SettingsRepository) {
    // Writes run in order; if one throws or is cancelled, later values stay unchanged.
    repository.setAdvancedBlurRadius(24.0f)
    repository.setAdvancedBlurBackgroundAlpha(1.0f)
    repository.setAdvancedBlurTintAlpha(0.4f)
    repository.setAdvancedBlurNoise(0.0f)
}
