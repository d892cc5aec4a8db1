/*
 * Forwards the flag unchanged to the repository's update-banner setter; because it suspends, call
 * it from a coroutine.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

suspend fun setShowUpdateBanner(settingsRepository: SettingsRepository, enabled: Boolean) {
    settingsRepository.setShowUpdateBanner(enabled)
}
