package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.SettingsRepository

/** Updates whether update notifications are shown and saves the setting. */
internal suspend fun setUpdateNotificationVisible(
    settingsRepository: SettingsRepository,
    visible: Boolean,
) {
    // Only forwards the flag; saving it is left to the repository.
    settingsRepository.setUpdateNotificationVisible(visible)
}
