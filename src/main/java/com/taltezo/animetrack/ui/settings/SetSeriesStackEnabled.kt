/*
 * Forwards the flag unchanged to the repository's series-stack setter and suspends until that call
 * completes.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

suspend fun setSeriesStackEnabled(settingsRepository: SettingsRepository, enabled: Boolean) {
    settingsRepository.setSeriesStackEnabled(enabled)
}
