/*
 * Writes the Compose float state's current value to the repository as the advanced blur noise.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.runtime.MutableFloatState

import com.taltezo.animetrack.data.SettingsRepository

suspend fun setAdvancedBlurNoise(repository: SettingsRepository, localNoise: MutableFloatState) {
    repository.setAdvancedBlurNoise(localNoise.floatValue)
}
