/*
 * Writes the Compose float state's current value to the repository as the advanced blur radius.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.runtime.MutableFloatState

import com.taltezo.animetrack.data.SettingsRepository

suspend fun setAdvancedBlurRadius(repository: SettingsRepository, localRadius: MutableFloatState) {
    repository.setAdvancedBlurRadius(localRadius.floatValue)
}
