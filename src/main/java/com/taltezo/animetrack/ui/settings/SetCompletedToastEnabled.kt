/*
 * Forwards the flag unchanged to the repository's completed-toast setter; because it suspends,
 * callers must invoke it from a coroutine.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

suspend fun setCompletedToastEnabled(settingsRepository: SettingsRepository, enabled: Boolean) {
    settingsRepository.setCompletedToastEnabled(enabled)
}
