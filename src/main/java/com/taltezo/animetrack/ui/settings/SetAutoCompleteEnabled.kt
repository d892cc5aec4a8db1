/*
 * Forwards the enabled flag unchanged to the repository's auto-complete setter and suspends until
 * that call completes.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

suspend fun setAutoCompleteEnabled(settingsRepository: SettingsRepository, enabled: Boolean) {
    settingsRepository.setAutoCompleteEnabled(enabled)
}
