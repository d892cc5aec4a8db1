/*
 * Reads floatValue once at call time and saves it as the advanced blur tint alpha.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.runtime.MutableFloatState

import com.taltezo.animetrack.data.SettingsRepository

suspend fun setAdvancedBlurTintAlpha(
    repository: SettingsRepository,
    localTintAlpha: MutableFloatState
) {
    repository.setAdvancedBlurTintAlpha(localTintAlpha.floatValue)
}
