/*
 * Passes the flag straight to the repository's calendar-button setter, and any exception from that
 * call reaches the caller.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

suspend fun setShowCalendarButton(settingsRepository: SettingsRepository, enabled: Boolean) {
    settingsRepository.setShowCalendarButton(enabled)
}
