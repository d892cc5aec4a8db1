/*
 * Writes the Compose float state's current value to the repository as the advanced blur background
 * alpha.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.runtime.MutableFloatState

import com.taltezo.animetrack.data.SettingsRepository

suspend fun setAdvancedBlurBackgroundAlpha(
    repository: SettingsRepository,
    localBackgroundAlpha: MutableFloatState
) {
    repository.setAdvancedBlurBackgroundAlpha(localBackgroundAlpha.floatValue)
}
